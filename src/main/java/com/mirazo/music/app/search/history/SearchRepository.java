package com.mirazo.music.app.search.history;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.bravovio.BaseApplication;
import com.mirazo.music.db.MusicDatabase;
import com.mirazo.music.db.entity.SearchHistory;

import java.util.List;

/**
 * Static entry points for searching. Searched words are kept in search_history through
 * MusicDatabase.albumDao(), newest first, each word once.
 */
public class SearchRepository {

    public static void saveSearchHistory(Context context, SearchHistory history) {
        MusicDatabase.getInstance(context.getApplicationContext()).albumDao().insert(history);
    }

    public static LiveData<List<SearchHistory>> loadSearchHistory() {
        return MusicDatabase.getInstance(BaseApplication.getInstance()).albumDao().observeAll();
    }

    /**
     * Deletes the stored entry for history.word; its time is not compared.
     */
    public static void deleteSearchHistory(Context context, SearchHistory history) {
        MusicDatabase.getInstance(context.getApplicationContext()).albumDao().delete(history);
    }

    public static void removeSearchHistory(Context context, SearchHistory history) {
        deleteSearchHistory(context, history);
    }

    public static void clearSearchHistory() {
        MusicDatabase.getInstance(BaseApplication.getInstance()).albumDao().deleteAll();
    }
}
