package com.mirazo.music.player.event;

/**
 * Posted on the default bus when the screen turns on (status 0), off (1) or is unlocked (2).
 */
public class ScreenStatusEvent {
    public int status;

    public ScreenStatusEvent(int status) {
        this.status = status;
    }
}
