/*
 * Describes six SQLite tables to Room and supplies what Room needs to run them: an open helper, an
 * invalidation tracker and one cached DAO object per accessor. When Room opens the file, the
 * RoomOpenHelper built in createOpenHelper calls the delegate to create the tables on a fresh
 * file, to check each table's live shape after an upgrade, and to store the open connection before
 * change tracking starts. The six table names are repeated in the create, drop, clear and tracker
 * code. The column lists in validateMigration must agree exactly with the CREATE statements.
 */
package com.mirazo.music.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.mirazo.music.db.dao.FavoriteAlbumDao;
import com.mirazo.music.db.dao.FavoriteAlbumDaoImpl;
import com.mirazo.music.db.dao.FavoritePlaylistDao;
import com.mirazo.music.db.dao.FavoritePlaylistDaoImpl;
import com.mirazo.music.db.dao.FavoriteSongDao;
import com.mirazo.music.db.dao.FavoriteSongDaoImpl;
import com.mirazo.music.db.dao.ItemDao;
import com.mirazo.music.db.dao.PlayingSongDao;
import com.mirazo.music.db.dao.PlayingSongDaoImpl;
import com.mirazo.music.db.dao.SearchHistoryDao;
import com.mirazo.music.db.dao.SearchHistoryDaoImpl;
import com.mirazo.music.db.dao.SongRecordDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class MusicDatabase_Impl extends MusicDatabase {
  /**
   * Each DAO field starts null and is set once by its accessor below, then never replaced;
   * volatile lets the unlocked first read in the accessor see a fully built object written by
   * another thread.
   */
  private volatile FavoriteSongDao favoriteSongDao;

  private volatile FavoriteAlbumDao favoriteAlbumDao;

  private volatile FavoritePlaylistDao favoritePlaylistDao;

  /**
   * Declared as ItemDao but filled by songRecordDao() with a SongRecordDaoImpl, so callers see
   * only the ItemDao methods of that implementation.
   */
  private volatile ItemDao songRecordDao;

  private volatile PlayingSongDao playingSongDao;

  private volatile SearchHistoryDao searchHistoryDao;

  /**
   * The helper returned here decides how the file named by configuration.name is created, upgraded
   * and opened, with every schema step routed through the anonymous delegate below.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 2, which RoomOpenHelper compares with the version stored
    // in the file to choose between creating, migrating or just opening; the string passed after
    // the delegate is the value it expects to find in room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns declared NOT NULL here correspond to notNull true in validateMigration; name,
        // singer_name, album_name, image and youtube_id are the nullable TEXT columns, and id
        // alone is the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_song` (`id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT, `singer_name` TEXT, `singer_id` INTEGER NOT NULL, `album_name` TEXT, `album_id` INTEGER NOT NULL, `image` TEXT, `youtube_id` TEXT, `duration` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_album` (`album_id` INTEGER NOT NULL, `title` TEXT, `songs_count` INTEGER NOT NULL, `singer_name` TEXT, `singer_id` INTEGER NOT NULL, `image` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`album_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `song_record` (`id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT, `singer_name` TEXT, `singer_id` INTEGER NOT NULL, `album_name` TEXT, `album_id` INTEGER NOT NULL, `image` TEXT, `youtube_id` TEXT, `duration` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`word` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`word`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_playlist` (`playlist_id` INTEGER NOT NULL, `name` TEXT, `image` TEXT, `songs_count` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`playlist_id`))");
        // Unlike the other two song tables, playing_songs has no timestamp column and adds
        // song_order, the only nullable INTEGER column in the schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `playing_songs` (`id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT, `singer_name` TEXT, `singer_id` INTEGER NOT NULL, `album_name` TEXT, `album_id` INTEGER NOT NULL, `image` TEXT, `youtube_id` TEXT, `duration` INTEGER NOT NULL, `song_order` INTEGER, PRIMARY KEY(`id`))");
        // INSERT OR REPLACE keeps a single row under the fixed key, so running createAllTables
        // again after dropAllTables, which leaves this table in place, overwrites that row instead
        // of failing on a duplicate key. The stored text must equal the second RoomOpenHelper
        // argument.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e301025f76ce95131c65ebfdd8a8c13b\")");
      }

      // Removes the six app tables but not room_master_table; RoomOpenHelper uses this when it
      // rebuilds the schema instead of migrating, and createAllTables then recreates the tables
      // empty.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `favorite_song`");
        _db.execSQL("DROP TABLE IF EXISTS `favorite_album`");
        _db.execSQL("DROP TABLE IF EXISTS `song_record`");
        _db.execSQL("DROP TABLE IF EXISTS `search_history`");
        _db.execSQL("DROP TABLE IF EXISTS `favorite_playlist`");
        _db.execSQL("DROP TABLE IF EXISTS `playing_songs`");
      }

      // Runs only for a newly created file, after createAllTables, and forwards to each registered
      // callback in list order; a null list is skipped.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open connection is stored in mDatabase first, then the invalidation tracker is set
        // up on it, and only then do user onOpen callbacks run, so those callbacks start with
        // change tracking already in place.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after a migration. For each table it builds the TableInfo that the matching CREATE
      // statement should produce and reads the real one with TableInfo.read. It then throws
      // IllegalStateException, printing both shapes, at the first table that differs. Tables are
      // checked in creation order, so a favorite_song mismatch is reported before any later table
      // is examined.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsFavoriteSong = new HashMap<String, TableInfo.Column>(11);
        // Column arguments are name, declared type, not-null flag and position in the primary key,
        // where 0 means not part of it; id gets 1 because PRIMARY KEY(`id`) names it as the only
        // key column. The map is sized to the 11 columns.
        _columnsFavoriteSong.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFavoriteSong.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsFavoriteSong.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsFavoriteSong.put("singer_name", new TableInfo.Column("singer_name", "TEXT", false, 0));
        _columnsFavoriteSong.put("singer_id", new TableInfo.Column("singer_id", "INTEGER", true, 0));
        _columnsFavoriteSong.put("album_name", new TableInfo.Column("album_name", "TEXT", false, 0));
        _columnsFavoriteSong.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 0));
        _columnsFavoriteSong.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsFavoriteSong.put("youtube_id", new TableInfo.Column("youtube_id", "TEXT", false, 0));
        _columnsFavoriteSong.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsFavoriteSong.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        // No table in this schema declares foreign keys or indices, so both sets stay empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteSong = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoriteSong = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoriteSong = new TableInfo("favorite_song", _columnsFavoriteSong, _foreignKeysFavoriteSong, _indicesFavoriteSong);
        final TableInfo _existingFavoriteSong = TableInfo.read(_db, "favorite_song");
        // A live column whose type, nullability or key position differs from the expected one
        // fails this check even when every column name matches.
        if (! _infoFavoriteSong.equals(_existingFavoriteSong)) {
          throw new IllegalStateException("Migration didn't properly handle favorite_song(com.mirazo.music.db.entity.FavoriteSong).\n"
                  + " Expected:\n" + _infoFavoriteSong + "\n"
                  + " Found:\n" + _existingFavoriteSong);
        }
        final HashMap<String, TableInfo.Column> _columnsFavoriteAlbum = new HashMap<String, TableInfo.Column>(7);
        _columnsFavoriteAlbum.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 1));
        _columnsFavoriteAlbum.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsFavoriteAlbum.put("songs_count", new TableInfo.Column("songs_count", "INTEGER", true, 0));
        _columnsFavoriteAlbum.put("singer_name", new TableInfo.Column("singer_name", "TEXT", false, 0));
        _columnsFavoriteAlbum.put("singer_id", new TableInfo.Column("singer_id", "INTEGER", true, 0));
        _columnsFavoriteAlbum.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsFavoriteAlbum.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteAlbum = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoriteAlbum = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoriteAlbum = new TableInfo("favorite_album", _columnsFavoriteAlbum, _foreignKeysFavoriteAlbum, _indicesFavoriteAlbum);
        final TableInfo _existingFavoriteAlbum = TableInfo.read(_db, "favorite_album");
        if (! _infoFavoriteAlbum.equals(_existingFavoriteAlbum)) {
          throw new IllegalStateException("Migration didn't properly handle favorite_album(com.mirazo.music.db.entity.FavoriteAlbum).\n"
                  + " Expected:\n" + _infoFavoriteAlbum + "\n"
                  + " Found:\n" + _existingFavoriteAlbum);
        }
        final HashMap<String, TableInfo.Column> _columnsSongRecord = new HashMap<String, TableInfo.Column>(11);
        _columnsSongRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSongRecord.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsSongRecord.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsSongRecord.put("singer_name", new TableInfo.Column("singer_name", "TEXT", false, 0));
        _columnsSongRecord.put("singer_id", new TableInfo.Column("singer_id", "INTEGER", true, 0));
        _columnsSongRecord.put("album_name", new TableInfo.Column("album_name", "TEXT", false, 0));
        _columnsSongRecord.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 0));
        _columnsSongRecord.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsSongRecord.put("youtube_id", new TableInfo.Column("youtube_id", "TEXT", false, 0));
        _columnsSongRecord.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsSongRecord.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSongRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSongRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSongRecord = new TableInfo("song_record", _columnsSongRecord, _foreignKeysSongRecord, _indicesSongRecord);
        final TableInfo _existingSongRecord = TableInfo.read(_db, "song_record");
        if (! _infoSongRecord.equals(_existingSongRecord)) {
          throw new IllegalStateException("Migration didn't properly handle song_record(com.mirazo.music.db.entity.SongRecord).\n"
                  + " Expected:\n" + _infoSongRecord + "\n"
                  + " Found:\n" + _existingSongRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsSearchHistory = new HashMap<String, TableInfo.Column>(2);
        // search_history is keyed by the word text itself, so that TEXT column gets key position 1
        // and notNull true, allowing one row per distinct word.
        _columnsSearchHistory.put("word", new TableInfo.Column("word", "TEXT", true, 1));
        _columnsSearchHistory.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchHistory = new TableInfo("search_history", _columnsSearchHistory, _foreignKeysSearchHistory, _indicesSearchHistory);
        final TableInfo _existingSearchHistory = TableInfo.read(_db, "search_history");
        if (! _infoSearchHistory.equals(_existingSearchHistory)) {
          throw new IllegalStateException("Migration didn't properly handle search_history(com.mirazo.music.db.entity.SearchHistory).\n"
                  + " Expected:\n" + _infoSearchHistory + "\n"
                  + " Found:\n" + _existingSearchHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsFavoritePlaylist = new HashMap<String, TableInfo.Column>(5);
        _columnsFavoritePlaylist.put("playlist_id", new TableInfo.Column("playlist_id", "INTEGER", true, 1));
        _columnsFavoritePlaylist.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsFavoritePlaylist.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsFavoritePlaylist.put("songs_count", new TableInfo.Column("songs_count", "INTEGER", true, 0));
        _columnsFavoritePlaylist.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoritePlaylist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoritePlaylist = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoritePlaylist = new TableInfo("favorite_playlist", _columnsFavoritePlaylist, _foreignKeysFavoritePlaylist, _indicesFavoritePlaylist);
        final TableInfo _existingFavoritePlaylist = TableInfo.read(_db, "favorite_playlist");
        if (! _infoFavoritePlaylist.equals(_existingFavoritePlaylist)) {
          throw new IllegalStateException("Migration didn't properly handle favorite_playlist(com.mirazo.music.db.entity.FavoritePlayList).\n"
                  + " Expected:\n" + _infoFavoritePlaylist + "\n"
                  + " Found:\n" + _existingFavoritePlaylist);
        }
        final HashMap<String, TableInfo.Column> _columnsPlayingSongs = new HashMap<String, TableInfo.Column>(11);
        _columnsPlayingSongs.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPlayingSongs.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsPlayingSongs.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsPlayingSongs.put("singer_name", new TableInfo.Column("singer_name", "TEXT", false, 0));
        _columnsPlayingSongs.put("singer_id", new TableInfo.Column("singer_id", "INTEGER", true, 0));
        _columnsPlayingSongs.put("album_name", new TableInfo.Column("album_name", "TEXT", false, 0));
        _columnsPlayingSongs.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 0));
        _columnsPlayingSongs.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsPlayingSongs.put("youtube_id", new TableInfo.Column("youtube_id", "TEXT", false, 0));
        _columnsPlayingSongs.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        // song_order is the only column checked as INTEGER with notNull false, matching its bare
        // declaration; an upgrade that adds it as NOT NULL would fail here.
        _columnsPlayingSongs.put("song_order", new TableInfo.Column("song_order", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayingSongs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayingSongs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlayingSongs = new TableInfo("playing_songs", _columnsPlayingSongs, _foreignKeysPlayingSongs, _indicesPlayingSongs);
        final TableInfo _existingPlayingSongs = TableInfo.read(_db, "playing_songs");
        if (! _infoPlayingSongs.equals(_existingPlayingSongs)) {
          throw new IllegalStateException("Migration didn't properly handle playing_songs(com.mirazo.music.db.entity.PlayingSong).\n"
                  + " Expected:\n" + _infoPlayingSongs + "\n"
                  + " Found:\n" + _existingPlayingSongs);
        }
      }
    }, "e301025f76ce95131c65ebfdd8a8c13b");
    // The configuration name is the database file name, and the RoomOpenHelper is installed as the
    // SQLite callback, so every create, upgrade and open event flows through the delegate above;
    // the factory from the configuration decides which SQLite helper wraps it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Empties all six tables but keeps their definitions and room_master_table; assertNotMainThread
   * makes this throw on the main thread unless main-thread queries were allowed.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // The writable handle is fetched before the transaction begins and outside the try, so a
    // failure to open the file propagates without endTransaction being called.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `favorite_song`");
      _db.execSQL("DELETE FROM `favorite_album`");
      _db.execSQL("DELETE FROM `song_record`");
      _db.execSQL("DELETE FROM `search_history`");
      _db.execSQL("DELETE FROM `favorite_playlist`");
      _db.execSQL("DELETE FROM `playing_songs`");
      // Reached only if all six DELETE statements succeed; if one throws, the finally block ends
      // the transaction unmarked, rolling back every earlier delete so the tables are never left
      // half cleared.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  /**
   * Lists the six tables whose writes the tracker watches; a table left out here could still be
   * written, but its observers would not be notified.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "favorite_song","favorite_album","song_record","search_history","favorite_playlist","playing_songs");
  }

  /**
   * Double-checked lazy creation: the fast path reads the volatile field without locking, and only
   * a null read takes the instance lock, re-checks and builds the implementation around this
   * database. Threads racing on the first call therefore all get the same object. The other five
   * accessors follow this pattern and share the same lock.
   */
  @Override
  public FavoriteSongDao favoriteSongDao() {
    if (favoriteSongDao != null) {
      return favoriteSongDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock because another thread may have created the DAO between the
        // unlocked read and acquiring the lock.
        if(favoriteSongDao == null) {
          favoriteSongDao = new FavoriteSongDaoImpl(this);
        }
        return favoriteSongDao;
      }
    }
  }

  @Override
  public FavoriteAlbumDao favoriteAlbumDao() {
    if (favoriteAlbumDao != null) {
      return favoriteAlbumDao;
    } else {
      synchronized(this) {
        if(favoriteAlbumDao == null) {
          favoriteAlbumDao = new FavoriteAlbumDaoImpl(this);
        }
        return favoriteAlbumDao;
      }
    }
  }

  @Override
  public FavoritePlaylistDao favoritePlaylistDao() {
    if (favoritePlaylistDao != null) {
      return favoritePlaylistDao;
    } else {
      synchronized(this) {
        if(favoritePlaylistDao == null) {
          favoritePlaylistDao = new FavoritePlaylistDaoImpl(this);
        }
        return favoritePlaylistDao;
      }
    }
  }

  /**
   * Returns the ItemDao type while creating a SongRecordDaoImpl, matching how the cached field is
   * typed.
   */
  @Override
  public ItemDao songRecordDao() {
    if (songRecordDao != null) {
      return songRecordDao;
    } else {
      synchronized(this) {
        if(songRecordDao == null) {
          songRecordDao = new SongRecordDaoImpl(this);
        }
        return songRecordDao;
      }
    }
  }

  @Override
  public PlayingSongDao playingSongDao() {
    if (playingSongDao != null) {
      return playingSongDao;
    } else {
      synchronized(this) {
        if(playingSongDao == null) {
          playingSongDao = new PlayingSongDaoImpl(this);
        }
        return playingSongDao;
      }
    }
  }

  @Override
  public SearchHistoryDao searchHistoryDao() {
    if (searchHistoryDao != null) {
      return searchHistoryDao;
    } else {
      synchronized(this) {
        if(searchHistoryDao == null) {
          searchHistoryDao = new SearchHistoryDaoImpl(this);
        }
        return searchHistoryDao;
      }
    }
  }
}
