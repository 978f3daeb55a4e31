package com.mirazo.music.player.event;

/**
 * Asks for the large player to shrink back to the small window.
 */
public class WindowSmallEvent {
}
