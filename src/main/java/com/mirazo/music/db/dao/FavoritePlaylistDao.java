/*
 * Declares the favorite-playlist store: LiveData of all rows or of one id, a synchronous count by
 * id, and insert and delete operations.
 */
package com.mirazo.music.db.dao;

import android.arch.lifecycle.LiveData;

import com.mirazo.music.db.entity.FavoritePlaylist;

import java.util.List;

/**
 * Favorite playlists in favorite_playlist, newest first.
 */
public interface FavoritePlaylistDao {
    LiveData<List<FavoritePlaylist>> observeAll();

    LiveData<FavoritePlaylist> observeById(int playlistId);

    int countById(int playlistId);

    void insert(FavoritePlaylist playlist);

    void delete(FavoritePlaylist playlist);

    void deleteById(int playlistId);

    void deleteAll();
}
