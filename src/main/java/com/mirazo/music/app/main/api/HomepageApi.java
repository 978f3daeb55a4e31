/*
 * Starts the home page feed request. Each method builds a request for the same homepage URL and
 * queues it through RequestDispatcher, passing ApiHomepageResult as the result type and the
 * caller's EventBus for delivery.
 */
package com.mirazo.music.app.main.api;

import com.mirazo.music.app.main.model.ApiHomepageResult;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestDispatcher;

import org.greenrobot.eventbus.EventBus;

/**
 * Home page data
 */

public class HomepageApi {

    /**
     *  home page data
     */
    public static void requestHomepage(EventBus eventBus){
        HttpRequest request = HttpRequest.create("https://music.example/api/homepage/index");

        RequestDispatcher.enqueue(request, ApiHomepageResult.class, eventBus,
                10, null);
    }

    /**
     *  home page data, bypassing the cache
     */
    public static void requestRefreshedHomepage(EventBus eventBus){
        // Identical to requestHomepage except for setRefresh(true).
        HttpRequest request = HttpRequest.create("https://music.example/api/homepage/index").
                setRefresh(true);

        RequestDispatcher.enqueue(request, ApiHomepageResult.class, eventBus,
                10, null);
    }
}
