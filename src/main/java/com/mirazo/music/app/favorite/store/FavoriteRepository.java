package com.mirazo.music.app.favorite.store;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.mirazo.music.app.App;
import com.mirazo.music.db.MusicDatabase;
import com.mirazo.music.db.entity.FavoritePlaylist;
import com.mirazo.music.db.entity.FavoriteSong;
import com.mirazo.music.db.entity.SongItem;
import com.mirazo.music.api.MusicStats;

import java.util.List;

/**
 * Static entry points for favorite songs, albums and artists. Songs go through favoriteSongDao,
 * albums (SongItem) through favoriteAlbumDao and artists (FavoritePlaylist) through
 * favoritePlaylistDao. Each change writes the database first and then reports to MusicStats: false
 * on add, true on remove.
 */
public class FavoriteRepository {

    public static LiveData<List<FavoriteSong>> observeFavoriteSongs() {
        return MusicDatabase.getInstance(App.getInstance()).favoriteSongDao().observeAll();
    }

    public static LiveData<FavoriteSong> observeFavoriteSong(int songId) {
        return MusicDatabase.getInstance(App.getInstance()).favoriteSongDao().observeById(songId);
    }

    /**
     * Removes the same rows and sends the same stats call as removeFavoriteSong. Only the id is
     * needed here.
     */
    public static void removeFavoriteSongById(Context context, int songId) {
        // Only the application context is passed to the database, never the caller's Activity.
        MusicDatabase.getInstance(context.getApplicationContext()).favoriteSongDao().deleteById(songId);
        MusicStats.pushCollectType1(songId, true);
    }

    public static void addFavoriteAlbum(Context context, SongItem list) {
        // If the insert throws, the stats call below is skipped, so stats only follow database
        // writes that returned.
        list.timestamp = System.currentTimeMillis();
        MusicDatabase.getInstance(context.getApplicationContext()).favoriteAlbumDao().insert(list);
        MusicStats.pushCollectType2(list.id, false);
    }

    public static void addFavoriteArtist(Context context, FavoritePlaylist artist) {
        artist.timestamp = System.currentTimeMillis();
        MusicDatabase.getInstance(context.getApplicationContext()).favoritePlaylistDao().insert(artist);
        MusicStats.pushCollectType3(artist.id, false);
    }

    public static void removeFavoriteSong(Context context, FavoriteSong song) {
        MusicDatabase.getInstance(context.getApplicationContext()).favoriteSongDao().deleteById(song.songId);
        MusicStats.pushCollectType1(song.songId, true);
    }

    public static void addFavoriteSong(FavoriteSong song) {
        MusicDatabase.getInstance(App.getInstance()).favoriteSongDao().insert(song);
        MusicStats.pushCollectType1(song.songId, false);
    }

    public static LiveData<List<SongItem>> observeFavoriteAlbums() {
        return MusicDatabase.getInstance(App.getInstance()).favoriteAlbumDao().observeAll();
    }

    public static void removeFavoriteAlbum(Context context, SongItem list) {
        MusicDatabase.getInstance(context.getApplicationContext()).favoriteAlbumDao().delete(list);
        MusicStats.pushCollectType2(list.id, true);
    }

    public static void removeFavoriteArtist(Context context, FavoritePlaylist artist) {
        MusicDatabase.getInstance(context.getApplicationContext()).favoritePlaylistDao().delete(artist);
        MusicStats.pushCollectType3(artist.id, true);
    }

    public static void removeFavoriteAlbumById(Context context, int albumId) {
        MusicDatabase.getInstance(context.getApplicationContext()).favoriteAlbumDao().deleteById(albumId);
        MusicStats.pushCollectType2(albumId, true);
    }

    /**
     * Any positive count counts as a favorite, duplicate rows included. Zero means not a favorite.
     */
    public static boolean isFavoriteAlbum(int albumId) {
        int count = MusicDatabase.getInstance(App.getInstance()).favoriteAlbumDao().countById(albumId);
        return count > 0;
    }

    public static LiveData<List<FavoritePlaylist>> observeFavoriteArtists() {
        return MusicDatabase.getInstance(App.getInstance()).favoritePlaylistDao().observeAll();
    }

    public static void removeFavoriteArtistById(Context context, int artistId) {
        MusicDatabase.getInstance(context.getApplicationContext()).favoritePlaylistDao().deleteById(artistId);
        MusicStats.pushCollectType3(artistId, true);
    }

    public static LiveData<SongItem> observeFavoriteAlbum(int albumId) {
        return MusicDatabase.getInstance(App.getInstance()).favoriteAlbumDao().observeById(albumId);
    }

    /**
     * Clears every favorite song and then resets the type-1 stats as a whole, not one id at a
     * time.
     */
    public static void clearFavoriteSongs() {
        MusicDatabase.getInstance(App.getInstance()).favoriteSongDao().deleteAll();
        MusicStats.clearCollectType1();
    }

    public static boolean isFavoriteArtist(int artistId) {
        int count = MusicDatabase.getInstance(App.getInstance()).favoritePlaylistDao().countById(artistId);
        return count > 0;
    }

    public static void clearFavoriteAlbums() {
        MusicDatabase.getInstance(App.getInstance()).favoriteAlbumDao().deleteAll();
        MusicStats.clearCollectType2();
    }

    public static LiveData<FavoritePlaylist> observeFavoriteArtist(int artistId) {
        return MusicDatabase.getInstance(App.getInstance()).favoritePlaylistDao().observeById(artistId);
    }

    public static void clearFavoriteArtists() {
        MusicDatabase.getInstance(App.getInstance()).favoritePlaylistDao().deleteAll();
        MusicStats.clearCollectType3();
    }
}
