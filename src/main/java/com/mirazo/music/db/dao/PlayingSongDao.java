package com.mirazo.music.db.dao;

import com.mirazo.music.db.entity.SongDetail;

import java.util.List;

/**
 * The play queue in playing_songs, in song_order (SongDetail.timestamp).
 */
public interface PlayingSongDao {
    List<SongDetail> getAll();

    void insertAll(List<SongDetail> songs);

    void delete(SongDetail song);

    void deleteAll();
}
