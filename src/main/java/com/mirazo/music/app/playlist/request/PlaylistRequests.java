/*
 * Builds and queues the HTTP requests for one playlist: its info, and its song list in plain,
 * refreshed and next-page forms. Each method puts the playlist id in a query parameter and hands
 * the request to RequestDispatcher.enqueue with the class fastjson parses the reply into, the
 * EventBus to post the result on and a result code that subscribers use to tell replies apart. The
 * info endpoint takes the id as "id", the songs endpoint as "list_id".
 */
package com.mirazo.music.app.playlist.request;

import com.mirazo.music.app.playlist.model.ApiPlaylistInfoResult;
import com.mirazo.music.app.playlist.model.ApiPlaylistSongsResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestDispatcher;

import org.greenrobot.eventbus.EventBus;

public class PlaylistRequests {
    public static void requestPlaylistInfo(final EventBus eventBus, final int playlistId) {
        final HttpRequest request = HttpRequest.create("http://media.app.example/api/playlist/info")
                .addQuery("id", playlistId);
        // The info request always posts with the fixed code 1003, while the song requests use the
        // code the caller passes.
        RequestDispatcher.enqueue(request, ApiPlaylistInfoResult.class, eventBus, 1003, null);
    }

    public static void requestPlaylistSongs(final EventBus eventBus, final int playlistId, final int resultCode) {
        final HttpRequest request = HttpRequest.create("http://media.app.example/api/playlist/songs")
                .addQuery("list_id", playlistId);
        RequestDispatcher.enqueue(request, ApiPlaylistSongsResult.class, eventBus, resultCode, null);
    }

    /**
     * Same request as requestPlaylistSongs with the refresh flag set, for reloading the first
     * page.
     */
    public static void requestRefreshedPlaylistSongs(final EventBus eventBus, final int playlistId, final int resultCode) {
        final HttpRequest request = HttpRequest.create("http://media.app.example/api/playlist/songs")
                .addQuery("list_id", playlistId)
                .setRefresh(true);
        RequestDispatcher.enqueue(request, ApiPlaylistSongsResult.class, eventBus, resultCode, null);
    }

    /**
     * Same request with the get-more flag set, for fetching the next page; callers pass their own
     * code so that paged replies can be told apart from first-page ones.
     */
    public static void requestMorePlaylistSongs(final EventBus eventBus, final int playlistId, final int resultCode) {
        final HttpRequest request = HttpRequest.create("http://media.app.example/api/playlist/songs")
                .addQuery("list_id", playlistId)
                .setGetMore(true);
        RequestDispatcher.enqueue(request, ApiPlaylistSongsResult.class, eventBus, resultCode, null);
    }
}
