/*
 * Declares access to play records: a LiveData list for observers, a one-shot list, a lookup by
 * song id, and insert and delete calls.
 */
package com.mirazo.music.db.dao;

import android.arch.lifecycle.LiveData;

import com.mirazo.music.db.entity.SongRecord;

import java.util.List;

/**
 * Play records in song_record, newest first.
 */
public interface ItemDao {
    LiveData<List<SongRecord>> getRecordsLiveData();

    List<SongRecord> getRecords();

    SongRecord getRecord(int songId);

    void insert(SongRecord songRecord);

    void delete(SongRecord songRecord);

    void deleteAll();
}
