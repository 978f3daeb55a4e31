package com.mirazo.music.app.search.history;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestDispatcher;
import com.mirazo.music.app.App;
import com.mirazo.music.app.search.model.ApiSearchAutoComplementedResult;
import com.mirazo.music.app.search.model.ApiSearchRecommendResult;
import com.mirazo.music.app.search.model.ApiSearchSongs;
import com.mirazo.music.db.MusicDatabase;
import com.mirazo.music.db.entity.SearchHistory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Static entry points for searching. Searched words are kept in search_history through
 * MusicDatabase.searchHistoryDao(), newest first, each word once. Searches ask the catalogue's
 * api/search/* with the keyword; their results, or a RequestError with the same code, come back
 * on the given bus.
 */
public class SearchRepository {
    private static final String SONGS_URL = "http://songs.example/api/search/songs";
    /**
     * The song tab's own address for the same search: a request for the URL the songs-and-videos
     * tab asks at the same time would be merged with it in flight, and one tab would get nothing.
     */
    public static final String SONG_LIST_URL = "http://music.service.example/api/search/songs";
    public static final String ALBUMS_URL = "http://songs.example/api/search/albums";
    public static final String SINGERS_URL = "http://songs.example/api/search/singers";

    /**
     * The word goes back in the result's params under SEARCH_ACTION_WORD_KEY.
     */
    public static void searchAutoComplete(EventBus eventBus, String word) {
        Bundle extras = new Bundle();
        extras.putString("SEARCH_ACTION_WORD_KEY", word);
        RequestDispatcher.enqueue(HttpRequest.create("http://songs.example/api/search/autocomplete?keyword=" + Uri.encode(word)),
                ApiSearchAutoComplementedResult.class, eventBus, 1001, extras);
    }

    public static void loadRecommendResults(EventBus eventBus) {
        RequestDispatcher.enqueue(HttpRequest.create("http://songs.example/api/search/recommend"),
                ApiSearchRecommendResult.class, eventBus, 1000, null);
    }

    public static void searchSongs(EventBus eventBus, String keyword) {
        searchPage(eventBus, SONGS_URL, keyword, ApiSearchSongs.class, 1002, false, false);
    }

    public static void refreshSongs(EventBus eventBus, String keyword) {
        searchPage(eventBus, SONGS_URL, keyword, ApiSearchSongs.class, 1002, true, false);
    }

    public static void loadMoreSongs(EventBus eventBus, String keyword) {
        searchPage(eventBus, SONGS_URL, keyword, ApiSearchSongs.class, 1003, false, true);
    }

    /**
     * The first page of a paged search (refresh: past the cache), or with more the page after
     * those cached; the model's ListResult comes back with code.
     */
    public static void searchPage(EventBus eventBus, String url, String keyword, Class model, int code,
                                  boolean refresh, boolean more) {
        HttpRequest request = HttpRequest.create(url + "?keyword=" + Uri.encode(keyword))
                .setRefresh(refresh)
                .setGetMore(more);
        RequestDispatcher.enqueue(request, model, eventBus, code, null);
    }

    public static void saveSearchHistory(Context context, SearchHistory history) {
        MusicDatabase.getInstance(context.getApplicationContext()).searchHistoryDao().insert(history);
    }

    public static LiveData<List<SearchHistory>> loadSearchHistory() {
        return MusicDatabase.getInstance(App.getInstance()).searchHistoryDao().observeAll();
    }

    /**
     * Deletes the stored entry for history.word; its time is not compared.
     */
    public static void deleteSearchHistory(Context context, SearchHistory history) {
        MusicDatabase.getInstance(context.getApplicationContext()).searchHistoryDao().delete(history);
    }

    public static void clearSearchHistory() {
        MusicDatabase.getInstance(App.getInstance()).searchHistoryDao().deleteAll();
    }
}
