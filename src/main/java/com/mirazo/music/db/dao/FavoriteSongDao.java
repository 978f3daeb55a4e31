/*
 * Declares the favorite-song store: observed lists and single rows, a synchronous count by id,
 * insert, and deletes by id or all.
 */
package com.mirazo.music.db.dao;

import android.arch.lifecycle.LiveData;

import com.mirazo.music.db.entity.FavoriteSong;

import java.util.List;

/**
 * Favorite songs in favorite_song, newest first.
 */
public interface FavoriteSongDao {
    LiveData<List<FavoriteSong>> observeAll();

    LiveData<FavoriteSong> observeById(int songId);

    int countById(int songId);

    void insert(FavoriteSong song);

    void deleteById(int songId);

    void deleteAll();
}
