package com.mirazo.music.player;

import com.mirazo.music.db.entity.SongDetail;

/**
 * What the player reports. PlaybackTask reports to PlayerService under its own names (the defaults
 * below), and the service relays each report under these names to the player view's
 * PlayerListener.
 */
public interface PlayerCallback {
    void onPrepared();

    /** Carries the position in milliseconds that PlaybackTask's onSeek asks for. */
    void onPlayModeChanged(int playMode);

    void onError(PlayerException exception);

    void onAutoPlayChanged(boolean autoPlay);

    void onStarted();

    void onSongChanged(SongDetail song);

    void onPaused();

    void onCompleted();

    void onLoadingStarted();

    void onLoadingFinished();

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
        onPlayModeChanged(position);
    }

    default void onNotifyMediaPlayer() {
        onStateUpdated();
    }

    /** PlaybackTask calls this and resetPlayer off the main thread. */
    default void onTaskEnd() {
        onCompleted();
    }

    default void resetPlayer() {
        onPrepared();
    }

    default void onSeekEnableUpdate(boolean enabled) {
        onAutoPlayChanged(enabled);
    }

    default void onNoPrevious() {
        onStarted();
    }

    default void onNoNext() {
        onLoadingFinished();
    }
}
