package com.mirazo.music.app.search.history;

import android.net.Uri;
import android.text.TextUtils;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestDispatcher;
import com.mirazo.music.app.search.model.ApiYoutubeSearchVideoResult;

import org.greenrobot.eventbus.EventBus;

/**
 * Searches YouTube videos through the Data API's search list, 20 a page. Without a page token it
 * asks the first page (a RequestError comes back with code 1201), with one the page it names
 * (1202); the ApiYoutubeSearchVideoResult carries the next page's token.
 */
public class YoutubeSearchHelper {
    /**
     * The Data API key the requests carry; none is committed.
     */
    private static final String API_KEY = "";

    public static void searchYoutube(EventBus eventBus, String keyword, String pageToken) {
        boolean firstPage = TextUtils.isEmpty(pageToken);
        String url = "https://www.googleapis.com/youtube/v3/search?part=snippet&type=video&maxResults=20&q="
                + Uri.encode(keyword) + "&key=" + API_KEY + (firstPage ? "" : "&pageToken=" + Uri.encode(pageToken));
        RequestDispatcher.enqueue(HttpRequest.create(url), ApiYoutubeSearchVideoResult.class, eventBus,
                firstPage ? 1201 : 1202, null);
    }
}
