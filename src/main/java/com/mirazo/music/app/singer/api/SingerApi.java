/*
 * Queues every singer-related HTTP request through RequestDispatcher, and the results are
 * delivered on the caller's EventBus. Each call names the result class to parse into plus an
 * integer code that subscribers use to tell responses apart: 98 for singers, 99 for info, 100 and
 * 101 for songs, and 102 and 103 for albums. The page variants differ only by the setRefresh or
 * setGetMore flag on the same URL.
 */
package com.mirazo.music.app.singer.api;

import com.mirazo.music.app.singer.model.ApiSingerAlbumsResult;
import com.mirazo.music.app.singer.model.ApiSingerInfoResult;
import com.mirazo.music.app.singer.model.ApiSingerResult;
import com.mirazo.music.app.singer.model.ApiSingerSongsResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestDispatcher;

import org.greenrobot.eventbus.EventBus;

/**
 * 有关歌手的API接口
 */
public class SingerApi {
    /**
     * Sends no query parameters and reports code 98 with ApiSingerResult.
     */
    public static void loadSingers(EventBus eventBus) {
        String url = "http://songs.example/api/singer/index";
        RequestDispatcher.enqueue(HttpRequest.create(url), ApiSingerResult.class
                , eventBus, 98, null);
    }

    /**
     * Always sets the refresh flag and sends the id as "id", whereas the list calls send
     * "singer_id".
     */
    public static void loadSingerInfo(EventBus eventBus, int singerId) {
        String url = "http://songs.example/api/singer/info";
        RequestDispatcher.enqueue(HttpRequest.create(url)
                        .setRefresh(true)
                        .addQuery("id", singerId),
                ApiSingerInfoResult.class, eventBus, 99, null);
    }

    /**
     * Differs from refreshSingerSongs only by leaving out setRefresh; both report code 100, so a
     * subscriber cannot tell which one answered.
     */
    public static void loadSingerSongs(EventBus eventBus, int singerId) {
        String url = "http://songs.example/api/singer/songs";
        RequestDispatcher.enqueue(HttpRequest.create(url)
                        .addQuery("singer_id", singerId),
                ApiSingerSongsResult.class, eventBus, 100, null);
    }

    public static void refreshSingerSongs(EventBus eventBus, int singerId) {
        String url = "http://songs.example/api/singer/songs";
        RequestDispatcher.enqueue(HttpRequest.create(url)
                        .setRefresh(true)
                        .addQuery("singer_id", singerId),
                ApiSingerSongsResult.class, eventBus, 100, null);
    }

    /**
     * Sets setGetMore and reports 101, the code SingerSongsFragment returns from
     * getResultMoreCode.
     */
    public static void loadMoreSingerSongs(EventBus eventBus, int singerId) {
        String url = "http://songs.example/api/singer/songs";
        RequestDispatcher.enqueue(HttpRequest.create(url)
                        .setGetMore(true)
                        .addQuery("singer_id", singerId),
                ApiSingerSongsResult.class, eventBus, 101, null);
    }

    /**
     * The plain load and refreshSingerAlbums both report 102, in the same way the songs calls
     * share 100.
     */
    public static void loadSingerAlbums(EventBus eventBus, int singerId) {
        String url = "http://songs.example/api/singer/albums";
        RequestDispatcher.enqueue(HttpRequest.create(url)
                        .addQuery("singer_id", singerId),
                ApiSingerAlbumsResult.class, eventBus, 102, null);
    }

    public static void refreshSingerAlbums(EventBus eventBus, int singerId) {
        String url = "http://songs.example/api/singer/albums";
        RequestDispatcher.enqueue(HttpRequest.create(url)
                        .setRefresh(true)
                        .addQuery("singer_id", singerId),
                ApiSingerAlbumsResult.class, eventBus, 102, null);
    }

    /**
     * Code 103 separates album next-page results from the first page at 102.
     */
    public static void loadMoreSingerAlbums(EventBus eventBus, int singerId) {
        String url = "http://songs.example/api/singer/albums";
        RequestDispatcher.enqueue(HttpRequest.create(url)
                        .setGetMore(true)
                        .addQuery("singer_id", singerId),
                ApiSingerAlbumsResult.class, eventBus, 103, null);
    }
}
