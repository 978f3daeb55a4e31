/*
 * Reads and writes favorite albums through one RoomDatabase. Writes run prepared, reusable
 * statements inside a transaction. The two observe methods return LiveData that re-runs its query
 * whenever the database's InvalidationTracker reports a change to favorite_album, so any insert or
 * delete here refreshes active observers. Insert uses INSERT OR REPLACE, so saving an album whose
 * album_id is already stored overwrites that row instead of failing. countById and the writes run
 * on the calling thread, while the LiveData queries run when ComputableLiveData computes them.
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

import com.mirazo.music.db.entity.SongItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO for the favorite_album table: album_id is SongItem.id, title its name, songs_count its
 * type and image its albumName.
 */
public class FavoriteAlbumDaoImpl implements FavoriteAlbumDao {
    /**
     * The database every statement and query here is bound to; its InvalidationTracker is what
     * ties a write to a refreshed LiveData.
     */
    private final RoomDatabase database;
    /**
     * Binds all seven columns from a SongItem. Null strings become SQL NULL, while the int and
     * long fields are bound as numbers unconditionally, so an unset 0 is stored as 0.
     */
    private final EntityInsertionAdapter<SongItem> insertionAdapter;
    /**
     * Deletes by album_id alone: only SongItem.id is bound, so the other fields of the passed item
     * play no part in matching.
     */
    private final EntityDeletionOrUpdateAdapter<SongItem> deletionAdapter;
    /**
     * A SharedSQLiteStatement is compiled once and lent out by acquire; each caller must hand it
     * back with release.
     */
    private final SharedSQLiteStatement deleteByIdStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    public FavoriteAlbumDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<SongItem>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE turns a duplicate album_id into an overwrite carrying the new
                // timestamp, and that timestamp decides the album's place in observeAll.
                return "INSERT OR REPLACE INTO `favorite_album`(`album_id`,`title`,`songs_count`,`singer_name`,`singer_id`,`image`,`timestamp`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SongItem value) {
                // Parameter indexes are 1-based and follow the column list in the query: 1 is
                // album_id, 3 songs_count, 6 image and 7 timestamp.
                statement.bindLong(1, value.id);
                if (value.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.name);
                }
                statement.bindLong(3, value.type);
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
                statement.bindLong(7, value.timestamp);
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<SongItem>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `favorite_album` WHERE `album_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SongItem value) {
                statement.bindLong(1, value.id);
            }
        };
        deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM favorite_album WHERE album_id = ?";
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM favorite_album";
            }
        };
    }

    @Override
    public LiveData<List<SongItem>> observeAll() {
        // Acquired once per call and reused by every recompute. It goes back to Room's pool only
        // in finalize, once the LiveData object is collected.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite_album ORDER BY timestamp DESC", 0);
        return new ComputableLiveData<List<SongItem>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<SongItem> compute() {
                // The observer is created on the first compute. The field keeps it strongly
                // reachable, which the weak registration needs so the observer is not dropped
                // while this LiveData lives.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("favorite_album") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Marks the value stale so ComputableLiveData runs compute again and
                            // posts a fresh list while the LiveData is active.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                Cursor cursor = database.query(statement);
                try {
                    // Column indexes are looked up by name on each compute; getColumnIndexOrThrow
                    // throws if the result lacks a column, instead of returning -1.
                    int _cursorIndexOfAlbumId = cursor.getColumnIndexOrThrow("album_id");
                    int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
                    int _cursorIndexOfSongsCount = cursor.getColumnIndexOrThrow("songs_count");
                    int _cursorIndexOfSingerName = cursor.getColumnIndexOrThrow("singer_name");
                    int _cursorIndexOfSingerId = cursor.getColumnIndexOrThrow("singer_id");
                    int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("image");
                    int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("timestamp");
                    // Presized to the row count. An empty table yields an empty list, not null.
                    List<SongItem> _result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        SongItem _item = new SongItem();
                        _item.id = cursor.getInt(_cursorIndexOfAlbumId);
                        _item.name = cursor.getString(_cursorIndexOfTitle);
                        _item.type = cursor.getInt(_cursorIndexOfSongsCount);
                        _item.singerName = cursor.getString(_cursorIndexOfSingerName);
                        _item.singerId = cursor.getInt(_cursorIndexOfSingerId);
                        _item.albumName = cursor.getString(_cursorIndexOfImage);
                        _item.timestamp = cursor.getLong(_cursorIndexOfTimestamp);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed on success and on a failed read alike, so no cursor outlives one
                    // compute.
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        }.getLiveData();
    }

    @Override
    public LiveData<SongItem> observeById(int albumId) {
        // The id is bound once here, and every recompute reruns this same filtered query.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite_album WHERE album_id = ?", 1);
        statement.bindLong(1, albumId);
        return new ComputableLiveData<SongItem>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected SongItem compute() {
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("favorite_album") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                Cursor cursor = database.query(statement);
                try {
                    int _cursorIndexOfAlbumId = cursor.getColumnIndexOrThrow("album_id");
                    int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
                    int _cursorIndexOfSongsCount = cursor.getColumnIndexOrThrow("songs_count");
                    int _cursorIndexOfSingerName = cursor.getColumnIndexOrThrow("singer_name");
                    int _cursorIndexOfSingerId = cursor.getColumnIndexOrThrow("singer_id");
                    int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("image");
                    int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("timestamp");
                    SongItem _result;
                    // Only the first row is read. With no matching album the LiveData holds null,
                    // so observers must handle null.
                    if (cursor.moveToFirst()) {
                        _result = new SongItem();
                        _result.id = cursor.getInt(_cursorIndexOfAlbumId);
                        _result.name = cursor.getString(_cursorIndexOfTitle);
                        _result.type = cursor.getInt(_cursorIndexOfSongsCount);
                        _result.singerName = cursor.getString(_cursorIndexOfSingerName);
                        _result.singerId = cursor.getInt(_cursorIndexOfSingerId);
                        _result.albumName = cursor.getString(_cursorIndexOfImage);
                        _result.timestamp = cursor.getLong(_cursorIndexOfTimestamp);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        }.getLiveData();
    }

    @Override
    public int countById(int albumId) {
        // Unlike the observe queries, this statement is acquired per call and released in the
        // finally. Returns the number of rows with that album_id, for example 1 for a stored album
        // and 0 otherwise, and falls back to 0 if the cursor has no row.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM favorite_album WHERE album_id = ?", 1);
        statement.bindLong(1, albumId);
        Cursor cursor = database.query(statement);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void insert(SongItem album) {
        // Makes the insert atomic. setTransactionSuccessful must run before endTransaction or the
        // write is rolled back, so an exception from insert leaves the table unchanged.
        database.beginTransaction();
        try {
            insertionAdapter.insert(album);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(SongItem album) {
        database.beginTransaction();
        try {
            // handle runs the DELETE for the item's id; an id that is not stored simply deletes
            // nothing.
            deletionAdapter.handle(album);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteById(int albumId) {
        // Acquired before the transaction and released in the finally, so the shared statement is
        // returned even when the delete throws.
        SupportSQLiteStatement stmt = deleteByIdStatement.acquire();
        database.beginTransaction();
        try {
            stmt.bindLong(1, albumId);
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByIdStatement.release(stmt);
        }
    }

    @Override
    public void deleteAll() {
        SupportSQLiteStatement stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // Empties the table in one statement; active observeAll observers are then recomputed
            // to an empty list.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(stmt);
        }
    }
}
