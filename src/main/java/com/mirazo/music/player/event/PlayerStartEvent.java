package com.mirazo.music.player.event;

/**
 * Posted when playback should start but the player window is not up yet.
 */
public class PlayerStartEvent {
}
