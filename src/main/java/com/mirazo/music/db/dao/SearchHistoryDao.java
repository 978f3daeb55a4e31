package com.mirazo.music.db.dao;

import android.arch.lifecycle.LiveData;

import com.mirazo.music.db.entity.SearchHistory;

import java.util.List;

/**
 * Searched words in search_history, newest first; a word is kept once.
 */
public interface SearchHistoryDao {
    LiveData<List<SearchHistory>> observeAll();

    void insert(SearchHistory history);

    void delete(SearchHistory history);

    void deleteAll();
}
