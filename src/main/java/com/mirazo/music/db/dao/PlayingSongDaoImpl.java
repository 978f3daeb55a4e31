/*
 * Reads and writes the play queue through Room. The constructor builds one insert adapter, one
 * delete-by-id adapter and one shared clear-all statement over the given database, and each write
 * method runs inside a transaction on that database. getAll maps every playing_songs row back into
 * a SongDetail in song_order order, turning a null song_order into a null timestamp.
 */
package com.mirazo.music.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.mirazo.music.db.entity.SongDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the playing_songs table, whose nullable song_order column holds
 * SongDetail.timestamp.
 */
public class PlayingSongDaoImpl implements PlayingSongDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<SongDetail> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<SongDetail> deletionAdapter;
    private final SharedSQLiteStatement deleteAllStatement;

    public PlayingSongDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<SongDetail>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes a row that collides with an existing one on a unique key
                // replace it instead of failing, so inserting a song already stored under the same
                // key overwrites it.
                return "INSERT OR REPLACE INTO `playing_songs`(`id`,`type`,`name`,`singer_name`,`singer_id`,`album_name`,`album_id`,`image`,`youtube_id`,`duration`,`song_order`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholders are 1-based and follow the column list above, so index 11 is
            // song_order; adding or reordering a column means changing both the query and these
            // bindings.
            @Override
            public void bind(SupportSQLiteStatement statement, SongDetail value) {
                statement.bindLong(1, value.id);
                statement.bindLong(2, value.type);
                // Reference fields are checked for null because bindString rejects null; the int
                // fields are always bound directly.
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
                // timestamp is boxed, so testing it before bindLong avoids unboxing null and
                // stores SQL NULL for songs without a queue position.
                if (value.timestamp == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, value.timestamp);
                }
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<SongDetail>(database) {
            @Override
            public String createQuery() {
                // Only id is bound, so the other fields of the passed song play no part in which
                // row is removed.
                return "DELETE FROM `playing_songs` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SongDetail value) {
                statement.bindLong(1, value.id);
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM playing_songs";
            }
        };
    }

    @Override
    public List<SongDetail> getAll() {
        // ORDER BY is ascending, and SQLite sorts NULL before any number, so orders null, 3, 1
        // come back as null, 1, 3. Rows without an order therefore lead the queue.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM playing_songs ORDER BY song_order", 0);
        Cursor cursor = database.query(statement);
        try {
            // Column indexes are looked up once by name, and getColumnIndexOrThrow throws if the
            // table lacks one before any row is read.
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
            int _cursorIndexOfSongOrder = cursor.getColumnIndexOrThrow("song_order");
            // getCount presizes the list, and an empty table yields an empty list rather than
            // null.
            List<SongDetail> _result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                SongDetail _item = new SongDetail();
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
                // rows from version 1 have no order
                if (cursor.isNull(_cursorIndexOfSongOrder)) {
                    _item.timestamp = null;
                } else {
                    _item.timestamp = cursor.getInt(_cursorIndexOfSongOrder);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query run in finally, so both happen
            // even when a column lookup throws.
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void insertAll(List<SongDetail> songs) {
        // One transaction covers the whole list. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row of this call.
        database.beginTransaction();
        try {
            insertionAdapter.insert(songs);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(SongDetail song) {
        database.beginTransaction();
        try {
            // handle runs the delete-by-id statement for this song; a song whose id is not stored
            // changes nothing.
            deletionAdapter.handle(song);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The shared statement is acquired outside the transaction and released after
        // endTransaction in finally, so it returns to its pool even if the delete throws.
        SupportSQLiteStatement stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(stmt);
        }
    }
}
