/*
 * What the player service can read from the view that plays audio: position, duration and a
 * loading flag it may clear.
 */
package com.mirazo.music.player;

public interface PlaybackSource {
    int getPosition();

    int getDuration();

    boolean isLoading();

    void resetLoading();
}
