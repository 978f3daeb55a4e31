package com.mirazo.music.player.event;

/**
 * Asks for the large player.
 */
public class WindowBigEvent {
}
