/*
 * Reads and writes favorite playlists through one RoomDatabase. Each write runs a prepared
 * statement inside a transaction, and the insert's OR REPLACE overwrites any row with the same
 * playlist_id. observeAll and observeById return LiveData whose query is rerun when the
 * InvalidationTracker reports a change to favorite_playlist, so writes made here reach active
 * observers without further calls. countById is a one-shot synchronous query that does not observe
 * the table.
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

import com.mirazo.music.db.entity.FavoritePlaylist;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO for the favorite_playlist table, whose playlist_id column holds FavoritePlaylist.id.
 */
public class FavoritePlaylistDaoImpl implements FavoritePlaylistDao {
    /**
     * Shared by every statement below; its invalidation tracking is what refreshes the LiveData
     * after a write.
     */
    private final RoomDatabase database;
    /**
     * Reused insert statement that maps the five FavoritePlaylist fields to columns in the order
     * of its column list.
     */
    private final EntityInsertionAdapter<FavoritePlaylist> insertionAdapter;
    /**
     * Matches rows on playlist_id only, taken from FavoritePlaylist.id.
     */
    private final EntityDeletionOrUpdateAdapter<FavoritePlaylist> deletionAdapter;
    /**
     * Compiled once; acquire lends it out and release must return it after each use.
     */
    private final SharedSQLiteStatement deleteByIdStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    public FavoritePlaylistDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<FavoritePlaylist>(database) {
            @Override
            public String createQuery() {
                // A playlist saved twice keeps one row; the later insert replaces name, image,
                // songs_count and timestamp.
                return "INSERT OR REPLACE INTO `favorite_playlist`(`playlist_id`,`name`,`image`,`songs_count`,`timestamp`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FavoritePlaylist value) {
                // Index 1 is playlist_id. The strings at 2 and 3 may be null and are then bound as
                // SQL NULL, while songsCount and timestamp are bound as plain numbers.
                statement.bindLong(1, value.id);
                if (value.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.name);
                }
                if (value.image == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.image);
                }
                statement.bindLong(4, value.songsCount);
                statement.bindLong(5, value.timestamp);
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<FavoritePlaylist>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `favorite_playlist` WHERE `playlist_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FavoritePlaylist value) {
                statement.bindLong(1, value.id);
            }
        };
        deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM favorite_playlist WHERE playlist_id = ?";
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM favorite_playlist";
            }
        };
    }

    @Override
    public LiveData<List<FavoritePlaylist>> observeAll() {
        // Acquired per call to observeAll and kept for the life of the returned LiveData. finalize
        // releases it back to Room's pool.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite_playlist ORDER BY timestamp DESC", 0);
        return new ComputableLiveData<List<FavoritePlaylist>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<FavoritePlaylist> compute() {
                // Registered once, on the first compute; the field holds the only strong reference
                // that keeps the weakly registered observer alive.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("favorite_playlist") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Schedules another compute, so the LiveData posts the new list after
                            // any change to favorite_playlist.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                Cursor cursor = database.query(statement);
                try {
                    // Indexes are resolved by column name each compute, so a reordered table still
                    // maps correctly, and a missing column throws.
                    int _cursorIndexOfPlaylistId = cursor.getColumnIndexOrThrow("playlist_id");
                    int _cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
                    int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("image");
                    int _cursorIndexOfSongsCount = cursor.getColumnIndexOrThrow("songs_count");
                    int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("timestamp");
                    // Newest first by timestamp; an empty table gives an empty list rather than
                    // null.
                    List<FavoritePlaylist> _result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        FavoritePlaylist _item = new FavoritePlaylist();
                        _item.id = cursor.getInt(_cursorIndexOfPlaylistId);
                        _item.name = cursor.getString(_cursorIndexOfName);
                        _item.image = cursor.getString(_cursorIndexOfImage);
                        _item.songsCount = cursor.getInt(_cursorIndexOfSongsCount);
                        _item.timestamp = cursor.getLong(_cursorIndexOfTimestamp);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed even if reading a row throws.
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
    public LiveData<FavoritePlaylist> observeById(int playlistId) {
        // The id is bound once, and every recompute reuses this bound statement.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM favorite_playlist WHERE playlist_id = ?", 1);
        statement.bindLong(1, playlistId);
        return new ComputableLiveData<FavoritePlaylist>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected FavoritePlaylist compute() {
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("favorite_playlist") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                Cursor cursor = database.query(statement);
                try {
                    int _cursorIndexOfPlaylistId = cursor.getColumnIndexOrThrow("playlist_id");
                    int _cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
                    int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("image");
                    int _cursorIndexOfSongsCount = cursor.getColumnIndexOrThrow("songs_count");
                    int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("timestamp");
                    FavoritePlaylist _result;
                    // With no row for that id the LiveData emits null, so observers must expect
                    // null.
                    if (cursor.moveToFirst()) {
                        _result = new FavoritePlaylist();
                        _result.id = cursor.getInt(_cursorIndexOfPlaylistId);
                        _result.name = cursor.getString(_cursorIndexOfName);
                        _result.image = cursor.getString(_cursorIndexOfImage);
                        _result.songsCount = cursor.getInt(_cursorIndexOfSongsCount);
                        _result.timestamp = cursor.getLong(_cursorIndexOfTimestamp);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Closed on every path through compute.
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
    public int countById(int playlistId) {
        // Returns how many rows hold that playlist_id, for example 1 once it is saved and 0
        // before. The statement is released in the finally.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM favorite_playlist WHERE playlist_id = ?", 1);
        statement.bindLong(1, playlistId);
        Cursor cursor = database.query(statement);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void insert(FavoritePlaylist playlist) {
        // Runs the insert in its own transaction; without setTransactionSuccessful before
        // endTransaction the insert would be rolled back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(playlist);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(FavoritePlaylist playlist) {
        database.beginTransaction();
        try {
            // Deletes the row with this playlist's id; other fields are ignored, and an absent id
            // changes nothing.
            deletionAdapter.handle(playlist);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteById(int playlistId) {
        // Acquired outside the try, so release in the finally pairs with it even when binding or
        // executing throws.
        SupportSQLiteStatement stmt = deleteByIdStatement.acquire();
        database.beginTransaction();
        try {
            stmt.bindLong(1, playlistId);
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
            // Removes every favorite playlist; observeAll observers are then recomputed to an
            // empty list.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(stmt);
        }
    }
}
