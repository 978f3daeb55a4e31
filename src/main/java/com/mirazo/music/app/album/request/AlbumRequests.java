/*
 * Queues the album HTTP requests on RequestDispatcher. Each method builds an HttpRequest with the
 * album id as query parameter "id" and names the result class to parse into. It also passes the
 * EventBus that receives the outcome, a numeric service code and a null last argument. Song
 * requests for a first page or a refresh share code 100, a load-more uses 101 and the info request
 * uses 99, so the code alone separates a next page from a first page.
 */
package com.mirazo.music.app.album.request;

import com.mirazo.music.app.album.model.ApiAlbumInfoResult;
import com.mirazo.music.app.album.model.ApiAlbumSongsResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestDispatcher;

import org.greenrobot.eventbus.EventBus;

public class AlbumRequests {
    public static void getAlbumInfo(EventBus eventBus,int albumId) {
        RequestDispatcher.enqueue(HttpRequest.create("http://music.service.example/api/album/info").addQuery("id", albumId),
                ApiAlbumInfoResult.class, eventBus, 99,null);
    }

    public static void getAlbumSongs(EventBus eventBus,int albumId) {
        RequestDispatcher.enqueue(HttpRequest.create("http://music.service.example/api/album/songs").addQuery("id", albumId),
                ApiAlbumSongsResult.class, eventBus, 100,null);
    }

    public static void refreshAlbumSongs(EventBus eventBus,int albumId) {
        // Same endpoint and code as getAlbumSongs; only setRefresh(true) differs.
        RequestDispatcher.enqueue(HttpRequest.create("http://music.service.example/api/album/songs").setRefresh(true).addQuery("id", albumId),
                ApiAlbumSongsResult.class, eventBus, 100,null);
    }

    public static void loadMoreAlbumSongs(EventBus eventBus,int albumId) {
        // setGetMore(true) and code 101 mark a next-page request; only the album id is sent as a
        // query, with no page number.
        RequestDispatcher.enqueue(HttpRequest.create("http://music.service.example/api/album/songs").setGetMore(true).addQuery("id", albumId),
                ApiAlbumSongsResult.class, eventBus, 101,null);
    }
}
