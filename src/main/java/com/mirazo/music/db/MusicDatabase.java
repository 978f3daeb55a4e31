/*
 * Room database for the music data, reached through one lazily built, process-wide instance that
 * hands out the DAOs. Queries may run on the main thread. A database file still at schema version
 * 1 is upgraded to version 2 by adding the song_order column when it is opened.
 */
package com.mirazo.music.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

import com.mirazo.music.db.dao.FavoriteAlbumDao;
import com.mirazo.music.db.dao.FavoritePlaylistDao;
import com.mirazo.music.db.dao.FavoriteSongDao;
import com.mirazo.music.db.dao.ItemDao;
import com.mirazo.music.db.dao.PlayingSongDao;
import com.mirazo.music.db.dao.SearchHistoryDao;

public abstract class MusicDatabase extends RoomDatabase {
    private static MusicDatabase instance;

    /**
     * Adds a nullable song_order column to playing_songs, so existing rows read NULL there. Room
     * runs this only when the stored version is 1 and the target is 2.
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE playing_songs ADD COLUMN song_order INTEGER");
        }
    };
    /**
     * Synchronized so two threads cannot each build a database. The application context is used so
     * the singleton holds no activity, and later calls return the first instance whatever context
     * they pass.
     */
    public static synchronized MusicDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), MusicDatabase.class, "music.db")
                    .allowMainThreadQueries()
                    .addMigrations(MIGRATION_1_2)
                    .build();
        }
        return instance;
    }

    public abstract FavoriteSongDao favoriteSongDao();
    public abstract FavoriteAlbumDao favoriteAlbumDao();
    public abstract FavoritePlaylistDao favoritePlaylistDao();
    public abstract ItemDao songRecordDao();
    public abstract PlayingSongDao playingSongDao();
    public abstract SearchHistoryDao searchHistoryDao();
}
