package com.mirazo.music.player.event;

/**
 * Asks the main screen to open a web page.
 */
public class WebViewEvent {
    public String url;

    public WebViewEvent(String url) {
        this.url = url;
    }
}
