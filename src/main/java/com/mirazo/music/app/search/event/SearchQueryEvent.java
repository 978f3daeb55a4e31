package com.mirazo.music.app.search.event;

/**
 * Posted on the default bus when a query is searched; the result tabs search it again.
 */
public class SearchQueryEvent {
    public String query;

    public SearchQueryEvent(String query) {
        this.query = query;
    }
}
