package com.mirazo.music.player;

import com.mirazo.music.db.entity.SongDetail;

/**
 * What the player reports. PlaybackTask reports to PlayerService under its own names (the defaults
 * below), and the service relays each report under these names to the player view's
 * PlayerListener.
 */
public interface PlayerCallback {
    void onPlayerReset();

    /** Carries the position in milliseconds that PlaybackTask's onSeek asks for. */
    void onSeekTo(int position);

    void onError(PlayerException exception);

    void onSeekEnabledChanged(boolean enabled);

    void onNoPreviousSong();

    void onSongChanged(SongDetail song);

    void onPaused();

    void onTaskEnded();

    void onLoadingStarted();

    void onNoNextSong();

    void onStateUpdated();

    default void onSongPicked(SongDetail song) {
        onSongChanged(song);
    }

    default void onStart() {
        onLoadingStarted();
    }

    default void onPause() {
        onPaused();
    }

    default void onSeek(int position) {
        onSeekTo(position);
    }

    default void onNotifyMediaPlayer() {
        onStateUpdated();
    }

    /** PlaybackTask calls this and resetPlayer off the main thread. */
    default void onTaskEnd() {
        onTaskEnded();
    }

    default void resetPlayer() {
        onPlayerReset();
    }

    default void onSeekEnableUpdate(boolean enabled) {
        onSeekEnabledChanged(enabled);
    }

    default void onNoPrevious() {
        onNoPreviousSong();
    }

    default void onNoNext() {
        onNoNextSong();
    }
}
