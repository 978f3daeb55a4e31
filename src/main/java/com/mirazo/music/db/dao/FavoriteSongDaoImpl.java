/*
 * Reads and writes favorite songs through one RoomDatabase, keyed by the id column that holds
 * FavoriteSong.songId. Insert binds eleven fields into an INSERT OR REPLACE, so re-saving a song
 * overwrites its row. Deletes run by id or for the whole table, each as a reusable statement
 * inside a transaction. observeAll and observeById hand out LiveData that reruns its query
 * whenever the InvalidationTracker reports that favorite_song changed, so each write reaches
 * active observers; countById is a one-off synchronous check.
 */
package com.mirazo.music.db.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.mirazo.music.db.entity.FavoriteSong;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO for the favorite_song table, whose id column holds FavoriteSong.songId.
 */
public class FavoriteSongDaoImpl implements FavoriteSongDao {
    /**
     * The database all statements and queries use; its invalidation tracker is the link between
     * writes here and the observed LiveData.
     */
    private final RoomDatabase database;
    /**
     * Reusable insert that binds the eleven FavoriteSong fields in column-list order.
     */
    private final EntityInsertionAdapter<FavoriteSong> insertionAdapter;
    /**
     * Compiled once and shared; acquire lends the statement and release must return it.
     */
    private final SharedSQLiteStatement deleteByIdStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    public FavoriteSongDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<FavoriteSong>(database) {
            @Override
            public String createQuery() {
                // A duplicate id replaces the stored row, including its timestamp, which sets the
                // song's position in observeAll.
                return "INSERT OR REPLACE INTO `favorite_song`(`id`,`type`,`name`,`singer_name`,`singer_id`,`album_name`,`album_id`,`image`,`youtube_id`,`duration`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FavoriteSong value) {
                // Index 1 is id, bound from songId. Each int and long field is bound as a number
                // with no null check, and each string field is bound as SQL NULL when it is null.
                statement.bindLong(1, value.songId);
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
        deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM favorite_song WHERE id = ?";
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM favorite_song";
            }
        };
    }

    @Override
    public LiveData<List<FavoriteSong>> observeAll() {
        // Lives as long as the returned LiveData and is reused by every recompute; finalize
        // returns it to Room's pool.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite_song ORDER BY timestamp DESC", 0);
        return new ComputableLiveData<List<FavoriteSong>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<FavoriteSong> compute() {
                // Set up on the first compute and kept in this field, because a weakly registered
                // observer with no other strong reference could be dropped.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("favorite_song") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Marks the result stale so ComputableLiveData queries again and posts
                            // the new list while observed.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                Cursor cursor = database.query(statement);
                try {
                    // Each column index is resolved by name on every compute;
                    // getColumnIndexOrThrow throws if the column is missing.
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
                    // Newest first by timestamp; an empty favorite_song table yields an empty
                    // list, never null.
                    List<FavoriteSong> _result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        FavoriteSong _item = new FavoriteSong();
                        // The id column fills songId, the field the insert also bound to index 1.
                        _item.songId = cursor.getInt(_cursorIndexOfId);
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
                    // Closed in finally so a failing read never leaks the cursor.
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
    public LiveData<FavoriteSong> observeById(int songId) {
        // The song id is bound once; every recompute reruns this one bound query.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite_song WHERE id = ?", 1);
        statement.bindLong(1, songId);
        return new ComputableLiveData<FavoriteSong>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected FavoriteSong compute() {
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("favorite_song") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                // Reruns on each invalidation of favorite_song, so the emitted value flips between
                // a FavoriteSong and null as the song is added or removed.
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
                    FavoriteSong _result;
                    // null when the song is not a favorite
                    if (cursor.moveToFirst()) {
                        _result = new FavoriteSong();
                        _result.songId = cursor.getInt(_cursorIndexOfId);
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
    public int countById(int songId) {
        // A synchronous check, for example 1 once the song is saved and 0 after deleteById. The
        // statement is released in the finally.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM favorite_song WHERE id = ?", 1);
        statement.bindLong(1, songId);
        Cursor cursor = database.query(statement);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void insert(FavoriteSong song) {
        // The insert runs in its own transaction and is committed only if setTransactionSuccessful
        // runs before endTransaction, so a throwing insert writes nothing.
        database.beginTransaction();
        try {
            insertionAdapter.insert(song);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteById(int songId) {
        // Acquired before the transaction and released in the finally, so the shared statement is
        // returned whatever happens.
        SupportSQLiteStatement stmt = deleteByIdStatement.acquire();
        database.beginTransaction();
        try {
            stmt.bindLong(1, songId);
            // Deletes the row with this id; an id that is not stored removes nothing.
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
            // Empties favorite_song; observers of observeAll then receive an empty list, and
            // observeById observers receive null.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(stmt);
        }
    }
}
