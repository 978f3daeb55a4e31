package com.mirazo.music.player.event;

/**
 * Posted on the default bus when the app goes to the foreground (status 1) or the background (0).
 */
public class AppStatusEvent {
    public int status;

    public AppStatusEvent(int status) {
        this.status = status;
    }
}
