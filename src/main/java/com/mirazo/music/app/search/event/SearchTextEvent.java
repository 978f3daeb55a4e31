package com.mirazo.music.app.search.event;

/**
 * Posted on the default bus when a history word or a recommended tag is tapped; SearchFragment
 * searches the text.
 */
public class SearchTextEvent {
    public String text;

    public SearchTextEvent(String text) {
        this.text = text;
    }
}
