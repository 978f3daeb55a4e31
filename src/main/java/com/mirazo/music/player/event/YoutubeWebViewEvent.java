package com.mirazo.music.player.event;

/**
 * Asks the main screen to offer the YouTube page of the playing song.
 */
public class YoutubeWebViewEvent {
    public String url;

    public YoutubeWebViewEvent(String url) {
        this.url = url;
    }
}
