/*
 * Builds HTTP requests for the genre index and for one genre's entry list, and queues them on
 * RequestDispatcher along with the caller's EventBus, the expected result class and the request
 * id. Each endpoint has three variants: a plain load, a refresh marked with setRefresh(true), and
 * a next-page load marked with setGetMore(true). The list variants add the genre id as the
 * genre_id query; the index variants send no parameters.
 */
package com.mirazo.music.app.classification.api;

import com.mirazo.music.app.classification.model.ApiGenreListResult;
import com.mirazo.music.app.classification.model.ApiGenreResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestDispatcher;

import org.greenrobot.eventbus.EventBus;

public class GenreApi {

    public static void loadGenres(EventBus eventBus, int requestId) {

        String url = "http://catalog.example/api/genre/index";

        HttpRequest request = HttpRequest.create(url);
        // The result class tells the dispatcher which model to parse the response into. The last
        // argument is null in every call in this class.
        RequestDispatcher.enqueue(request, ApiGenreResult.class, eventBus, requestId,null);
    }

    public static void loadGenreList(EventBus eventBus,int genreId, int requestId) {

        String url = "http://catalog.example/api/genre/list";

        // genre_id is the only query parameter; a 0 id from a missing argument is sent as is.
        HttpRequest request = HttpRequest.create(url).addQuery("genre_id",genreId);
        RequestDispatcher.enqueue(request, ApiGenreListResult.class, eventBus, requestId,null);
    }

    public static void refreshGenres(EventBus eventBus, int requestId) {

        String url = "http://catalog.example/api/genre/index";

        HttpRequest request = HttpRequest.create(url).setRefresh(true);
        RequestDispatcher.enqueue(request, ApiGenreResult.class, eventBus, requestId,null);
    }

    public static void refreshGenreList(EventBus eventBus, int genreId, int requestId) {

        String url = "http://catalog.example/api/genre/list";

        HttpRequest request = HttpRequest.create(url)
            .addQuery("genre_id",genreId)
            .setRefresh(true);
        RequestDispatcher.enqueue(request, ApiGenreListResult.class, eventBus, requestId,null);
    }

    public static void loadMoreGenres(EventBus eventBus, int requestId) {

        String url = "http://catalog.example/api/genre/index";

        HttpRequest request = HttpRequest.create(url).setGetMore(true);
        RequestDispatcher.enqueue(request, ApiGenreResult.class, eventBus, requestId,null);
    }

    public static void loadMoreGenreList(EventBus eventBus,int genreId, int requestId) {

        String url = "http://catalog.example/api/genre/list";

        HttpRequest request = HttpRequest.create(url)
            .addQuery("genre_id",genreId)
            .setGetMore(true);
        RequestDispatcher.enqueue(request, ApiGenreListResult.class, eventBus, requestId,null);
    }
}
