package com.mirazo.music.app.radio.request;

import com.mirazo.music.app.radio.model.ApiPlaylistRadiosResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestDispatcher;

import org.greenrobot.eventbus.EventBus;

/**
 * The initial and refreshed requests share code 1000 and get-more uses 1001. These match
 * RadioFragment's getResultCode and getResultMoreCode.
 */
public class RadioRequests {
    public static void requestRadios(final EventBus eventBus) {
        final HttpRequest request = HttpRequest.create("http://media.app.example/api/playlist/radios");
        RequestDispatcher.enqueue(request, ApiPlaylistRadiosResult.class, eventBus, 1000, null);
    }

    /**
     * Identical to requestRadios except that the refresh flag is set.
     */
    public static void requestRefreshedRadios(final EventBus eventBus) {
        final HttpRequest request = HttpRequest.create("http://media.app.example/api/playlist/radios")
                .setRefresh(true);
        RequestDispatcher.enqueue(request, ApiPlaylistRadiosResult.class, eventBus, 1000, null);
    }

    public static void requestMoreRadios(final EventBus eventBus) {
        final HttpRequest request = HttpRequest.create("http://media.app.example/api/playlist/radios")
                .setGetMore(true);
        RequestDispatcher.enqueue(request, ApiPlaylistRadiosResult.class, eventBus, 1001, null);
    }
}
