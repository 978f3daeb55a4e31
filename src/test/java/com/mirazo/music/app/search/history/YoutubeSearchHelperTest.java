/*
 * Calls YoutubeSearchHelper.searchYoutube with a private EventBus and collects whatever it posts
 * through this test's catch-all subscriber. search() waits up to ten seconds for one answer and
 * returns null on a timeout, and videos() reduces a page to "videoId title" strings. The bus must
 * be registered before the first search, or the answer has no subscriber and the poll times out.
 */
package com.mirazo.music.app.search.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mirazo.music.app.search.model.ApiYoutubeSearchVideoResult;
import com.mirazo.standin.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** YouTube's search list as the songs tab asks it, against the stand-in's Data API. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeSearchHelperTest {

    /**
     * Queues the answers so the test thread can block on them whatever thread posts them.
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
    private final EventBus bus = new EventBus();

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    private ApiYoutubeSearchVideoResult search(String keyword, String pageToken) throws InterruptedException {
        // A null pageToken asks for the first page; a page's nextPageToken asks for the one after
        // it.
        YoutubeSearchHelper.searchYoutube(bus, keyword, pageToken);
        return (ApiYoutubeSearchVideoResult) events.poll(10, TimeUnit.SECONDS);
    }

    private static List<String> videos(ApiYoutubeSearchVideoResult result) {
        List<String> ids = new ArrayList<String>();
        for (ApiYoutubeSearchVideoResult.Items item : result.items) {
            ids.add(item.itemId.videoId + " " + item.snippet.title);
        }
        return ids;
    }

    /** Each page's token asks the next one; the last page has none. */
    @Test
    public void resultsPageByToken() throws Exception {
        bus.register(this);
        ApiYoutubeSearchVideoResult first = search("harbor", null);
        assertEquals("[stand-in-04 Salt and Stone, stand-in-05 Harbor Lights]", videos(first).toString());
        assertEquals("http://media.app.example/images/album/2.png", first.items.get(0).snippet.thumbnails.highThumbnail.url);
        // Feeding the first page's token back returns the third match, and that last page carries
        // no next token.
        ApiYoutubeSearchVideoResult last = search("harbor", first.nextPageToken);
        assertEquals("[stand-in-06 Low Tide]", videos(last).toString());
        assertNull(last.nextPageToken);
    }
}
