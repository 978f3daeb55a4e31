/*
 * Stores and reads play records, one SongRecord per row of the song_record table, on top of a Room
 * database. The constructor builds one insert, delete, update and delete-all statement holder, and
 * later calls reuse each of them. Writes run inside a transaction that commits only once
 * setTransactionSuccessful has run, so a thrown exception rolls the change back. Reads copy every
 * column of each cursor row into a new SongRecord, and both list reads return the newest timestamp
 * first. The LiveData read registers with Room's invalidation tracker, so any change to
 * song_record makes it query again.
 */
package com.mirazo.music.db.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.mirazo.music.db.entity.SongRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SongRecordDaoImpl implements ItemDao {
    /**
     * Every method goes through this one database for queries, transactions and the invalidation
     * tracker.
     */
    private final RoomDatabase database;
    private final EntityDeletionOrUpdateAdapter<SongRecord> deletionAdapter;
    private final EntityInsertionAdapter<SongRecord> insertionAdapter;
    /**
     * Rewrites every column of the row whose id matches the passed record's id.
     */
    private final EntityDeletionOrUpdateAdapter<SongRecord> updateAdapter;
    /**
     * Reused through acquire and release, so deleteAll keeps one statement object instead of
     * building a new one on each call.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Only sets up the statement holders; no SQL runs here, and each holder's statement is
     * compiled through the database when it is first acquired.
     */
    public SongRecordDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<SongRecord>(database) {
            @Override
            public String createQuery() {
                // With OR REPLACE, SQLite removes an existing row that clashes on a unique or
                // primary key and writes the new one, so inserting a clashing record overwrites
                // the stored row instead of failing.
                return "INSERT OR REPLACE INTO `song_record`(`id`,`type`,`name`,`singer_name`,`singer_id`,`album_name`,`album_id`,`image`,`youtube_id`,`duration`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SongRecord value) {
                // Placeholder indexes start at 1 and follow the column order of the INSERT. Int
                // and long fields bind directly, while each String field is checked so that null
                // becomes SQL NULL through bindNull.
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.type);
                if (value.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.name);
                }
                if (value.singerName == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.singerName);
                }
                statement.bindLong(5, value.singerId);
                if (value.albumName == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.albumName);
                }
                statement.bindLong(7, value.albumId);
                if (value.image == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.image);
                }
                if (value.youtubeId == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.youtubeId);
                }
                statement.bindLong(10, value.duration);
                statement.bindLong(11, value.timestamp);
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<SongRecord>(database) {
            @Override
            public String createQuery() {
                // Rows are matched on id alone, so only the passed record's id matters: a record
                // with id 5 removes the row with id 5, whatever its other fields hold.
                return "DELETE FROM `song_record` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SongRecord value) {
                statement.bindLong(1, value.id);
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<SongRecord>(database) {
            @Override
            public String createQuery() {
                // There are twelve placeholders: the first eleven set every column and the twelfth
                // picks the row. A record with id 7 runs SET `id` = 7, ... WHERE `id` = 7, and OR
                // REPLACE settles a constraint clash by dropping the conflicting row.
                return "UPDATE OR REPLACE `song_record` SET `id` = ?,`type` = ?,`name` = ?,`singer_name` = ?,`singer_id` = ?,`album_name` = ?,`album_id` = ?,`image` = ?,`youtube_id` = ?,`duration` = ?,`timestamp` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SongRecord value) {
                // The first eleven placeholders bind in the same order, with the same null
                // handling, as the insert adapter.
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.type);
                if (value.name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.name);
                }
                if (value.singerName == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.singerName);
                }
                statement.bindLong(5, value.singerId);
                if (value.albumName == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.albumName);
                }
                statement.bindLong(7, value.albumId);
                if (value.image == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.image);
                }
                if (value.youtubeId == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.youtubeId);
                }
                statement.bindLong(10, value.duration);
                statement.bindLong(11, value.timestamp);
                // Fills the WHERE placeholder with the same value as index 1, so the matched row
                // keeps its id.
                statement.bindLong(12, value.id);
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM song_record";
            }
        };
    }

    @Override
    public LiveData<List<SongRecord>> getRecordsLiveData() {
        // The query object is acquired once per LiveData and kept for its whole life, because
        // compute can run many times. It goes back to Room's pool only in finalize.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM song_record ORDER BY timestamp DESC", 0);
        return new ComputableLiveData<List<SongRecord>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<SongRecord> compute() {
                // The observer is created on the first compute only, so later recomputes do not
                // register it again.
                if (observer == null) {
                    // recompute whenever the song_record table changes
                    observer = new InvalidationTracker.Observer("song_record") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    // A weak registration lets the tracker drop the observer once this LiveData is
                    // no longer referenced, instead of keeping it alive.
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                // Each compute runs the same query object again and reads a fresh cursor.
                Cursor cursor = database.query(statement);
                try {
                    // Column positions are looked up by name once, before the row loop.
                    // getColumnIndexOrThrow throws if a column such as youtube_id is missing from
                    // the result.
                    int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfType = cursor.getColumnIndexOrThrow("type");
                    int _cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
                    int _cursorIndexOfSingerName = cursor.getColumnIndexOrThrow("singer_name");
                    int _cursorIndexOfSingerId = cursor.getColumnIndexOrThrow("singer_id");
                    int _cursorIndexOfAlbumName = cursor.getColumnIndexOrThrow("album_name");
                    int _cursorIndexOfAlbumId = cursor.getColumnIndexOrThrow("album_id");
                    int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("image");
                    int _cursorIndexOfYoutubeId = cursor.getColumnIndexOrThrow("youtube_id");
                    int _cursorIndexOfDuration = cursor.getColumnIndexOrThrow("duration");
                    int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("timestamp");
                    // getCount presizes the list to the row count. An empty table gives an empty
                    // list, never null.
                    List<SongRecord> _result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        SongRecord _item = new SongRecord();
                        _item.id = cursor.getInt(_cursorIndexOfId);
                        _item.type = cursor.getInt(_cursorIndexOfType);
                        _item.name = cursor.getString(_cursorIndexOfName);
                        _item.singerName = cursor.getString(_cursorIndexOfSingerName);
                        _item.singerId = cursor.getInt(_cursorIndexOfSingerId);
                        _item.albumName = cursor.getString(_cursorIndexOfAlbumName);
                        _item.albumId = cursor.getInt(_cursorIndexOfAlbumId);
                        _item.image = cursor.getString(_cursorIndexOfImage);
                        _item.youtubeId = cursor.getString(_cursorIndexOfYoutubeId);
                        _item.duration = cursor.getInt(_cursorIndexOfDuration);
                        // Only timestamp is read as a long; the other numeric columns are read as
                        // int.
                        _item.timestamp = cursor.getLong(_cursorIndexOfTimestamp);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when a read throws. The query
                    // object is not released here, because later computes reuse it.
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the query object to Room's pool when the garbage collector reclaims this
                // ComputableLiveData.
                statement.release();
            }
        }.getLiveData();
    }

    @Override
    public SongRecord getRecord(int songId) {
        SongRecord _result;
        // The 1 reserves one argument slot for the id placeholder bound on the next line.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM song_record WHERE id = ?", 1);
        statement.bindLong(1, songId);
        Cursor cursor = database.query(statement);
        try {
            int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfType = cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfSingerName = cursor.getColumnIndexOrThrow("singer_name");
            int _cursorIndexOfSingerId = cursor.getColumnIndexOrThrow("singer_id");
            int _cursorIndexOfAlbumName = cursor.getColumnIndexOrThrow("album_name");
            int _cursorIndexOfAlbumId = cursor.getColumnIndexOrThrow("album_id");
            int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("image");
            int _cursorIndexOfYoutubeId = cursor.getColumnIndexOrThrow("youtube_id");
            int _cursorIndexOfDuration = cursor.getColumnIndexOrThrow("duration");
            int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("timestamp");
            // Only the first row is read. When no row has this songId the method returns null, so
            // callers must check for it.
            if (cursor.moveToFirst()) {
                _result = new SongRecord();
                _result.id = cursor.getInt(_cursorIndexOfId);
                _result.type = cursor.getInt(_cursorIndexOfType);
                _result.name = cursor.getString(_cursorIndexOfName);
                _result.singerName = cursor.getString(_cursorIndexOfSingerName);
                _result.singerId = cursor.getInt(_cursorIndexOfSingerId);
                _result.albumName = cursor.getString(_cursorIndexOfAlbumName);
                _result.albumId = cursor.getInt(_cursorIndexOfAlbumId);
                _result.image = cursor.getString(_cursorIndexOfImage);
                _result.youtubeId = cursor.getString(_cursorIndexOfYoutubeId);
                _result.duration = cursor.getInt(_cursorIndexOfDuration);
                _result.timestamp = cursor.getLong(_cursorIndexOfTimestamp);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // This query object serves one call only, so it is released right after the cursor is
            // closed.
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void insert(SongRecord songRecord) {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(songRecord);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<SongRecord> getRecords() {
        // Same query as getRecordsLiveData, but run once and synchronously. Rows with timestamps
        // 100, 300 and 200 come back in the order 300, 200, 100.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM song_record ORDER BY timestamp DESC", 0);
        Cursor cursor = database.query(statement);
        try {
            int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfType = cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfSingerName = cursor.getColumnIndexOrThrow("singer_name");
            int _cursorIndexOfSingerId = cursor.getColumnIndexOrThrow("singer_id");
            int _cursorIndexOfAlbumName = cursor.getColumnIndexOrThrow("album_name");
            int _cursorIndexOfAlbumId = cursor.getColumnIndexOrThrow("album_id");
            int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("image");
            int _cursorIndexOfYoutubeId = cursor.getColumnIndexOrThrow("youtube_id");
            int _cursorIndexOfDuration = cursor.getColumnIndexOrThrow("duration");
            int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("timestamp");
            List<SongRecord> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                SongRecord _item = new SongRecord();
                _item.id = cursor.getInt(_cursorIndexOfId);
                _item.type = cursor.getInt(_cursorIndexOfType);
                _item.name = cursor.getString(_cursorIndexOfName);
                _item.singerName = cursor.getString(_cursorIndexOfSingerName);
                _item.singerId = cursor.getInt(_cursorIndexOfSingerId);
                _item.albumName = cursor.getString(_cursorIndexOfAlbumName);
                _item.albumId = cursor.getInt(_cursorIndexOfAlbumId);
                _item.image = cursor.getString(_cursorIndexOfImage);
                _item.youtubeId = cursor.getString(_cursorIndexOfYoutubeId);
                _item.duration = cursor.getInt(_cursorIndexOfDuration);
                _item.timestamp = cursor.getLong(_cursorIndexOfTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void delete(SongRecord songRecord) {
        database.beginTransaction();
        try {
            // handle runs the DELETE bound to this record's id. An id with no stored row deletes
            // nothing.
            deletionAdapter.handle(songRecord);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        SupportSQLiteStatement stmt;
        // Acquired before the transaction opens and released in finally after it ends, so the
        // shared statement is returned even when the delete throws.
        stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // Removes every row of song_record; running it on an empty table just changes nothing.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(stmt);
        }
    }
}
