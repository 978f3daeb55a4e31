package com.mirazo.music.db.dao;

import android.arch.lifecycle.LiveData;

import com.mirazo.music.db.entity.SongItem;

import java.util.List;

/**
 * Favorite albums in favorite_album, newest first. A SongItem carries the album: id is album_id,
 * name the title, type the song count and albumName the cover image.
 */
public interface FavoriteAlbumDao {
    LiveData<List<SongItem>> observeAll();

    LiveData<SongItem> observeById(int albumId);

    int countById(int albumId);

    void insert(SongItem album);

    void delete(SongItem album);

    void deleteById(int albumId);

    void deleteAll();
}
