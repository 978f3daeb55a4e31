package com.mirazo.music.player.event;

/**
 * Posted when the play queue has been emptied.
 */
public class PlaybackStateEvent {
}
