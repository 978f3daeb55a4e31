package com.mirazo.music.player.event;

/**
 * Posted once the player service's binder is connected.
 */
public class PlayerBinderEvent {
}
