package com.mirazo.music.player;

/**
 * The player view's side of PlayerCallback: what the view does on each report the service relays.
 */
public interface PlayerListener extends PlayerCallback {
    void onReleased();

    void onStopped();

    void onPauseRequested();

    void onPlayToggle();

    void onPauseIfPlayingRequested();

    void onSeekRequested(int position);

    void onForegroundChanged(boolean inForeground);

    void onNextRequested();

    void onPlayerError(PlayerException error);

    @Override
    default void onPrepared() {
        onStopped();
    }

    @Override
    default void onPlayModeChanged(int position) {
        onSeekRequested(position);
    }

    @Override
    default void onError(PlayerException exception) {
        onPlayerError(exception);
    }

    @Override
    default void onAutoPlayChanged(boolean autoPlay) {
        onForegroundChanged(autoPlay);
    }

    @Override
    default void onPaused() {
        onPauseRequested();
    }

    @Override
    default void onCompleted() {
        onNextRequested();
    }

    @Override
    default void onLoadingStarted() {
        onPlayToggle();
    }

    @Override
    default void onLoadingFinished() {
        onReleased();
    }

    @Override
    default void onStateUpdated() {
        onPauseIfPlayingRequested();
    }
}
