/*
 * Maps PlayerCallback's reports onto the view's own actions through default methods. An
 * implementor writes the nine methods declared here, plus onSongChanged and onNoPreviousSong,
 * which stay abstract.
 */
package com.mirazo.music.player;

/**
 * The player view's side of PlayerCallback: what the view does on each report the service relays.
 */
public interface PlayerListener extends PlayerCallback {
    void onReleased();

    void onStopped();

    void onPauseRequested();

    void onPlayRequested();

    void onRetryRequested();

    void onSeekRequested(int position);

    void onSeekEnabled(boolean enabled);

    void onReleaseRequested();

    void onPlayerError(PlayerException error);

    @Override
    default void onPlayerReset() {
        onStopped();
    }

    @Override
    default void onSeekTo(int position) {
        onSeekRequested(position);
    }

    @Override
    default void onError(PlayerException exception) {
        onPlayerError(exception);
    }

    @Override
    default void onSeekEnabledChanged(boolean enabled) {
        onSeekEnabled(enabled);
    }

    @Override
    default void onPaused() {
        onPauseRequested();
    }

    @Override
    default void onTaskEnded() {
        onReleaseRequested();
    }

    @Override
    default void onLoadingStarted() {
        onPlayRequested();
    }

    /**
     * A report of no next song lands on onReleased, while PlaybackTask's onTaskEnd reaches
     * onReleaseRequested through onTaskEnded, so the two remain separate hooks.
     */
    @Override
    default void onNoNextSong() {
        onReleased();
    }

    @Override
    default void onStateUpdated() {
        onRetryRequested();
    }
}
