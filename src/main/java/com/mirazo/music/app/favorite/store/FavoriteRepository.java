/*
 * Gives callers static, stateless access to the app's favorite songs, albums and playlists in
 * MusicDatabase. Reads return LiveData from the DAO's observe queries, while isFavoriteAlbum and
 * isFavoritePlaylist answer at once from a row count. Writes that take a Context open the database
 * through its application context; the rest use App.getInstance(). Clearing a whole kind calls the
 * matching MusicStats clear method instead of reporting each id.
 */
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
 * Static entry points for favorite songs, albums and playlists. Songs go through favoriteSongDao,
 * albums (SongItem) through favoriteAlbumDao and playlists (FavoritePlaylist) through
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
     * Deletes by id, so the caller needs no entity. The id is reported to MusicStats whether or
     * not a row was found, because nothing returned by the delete is read.
     */
    public static void removeFavoriteSongById(Context context, int songId) {
        MusicDatabase.getInstance(context.getApplicationContext()).favoriteSongDao().deleteById(songId);
        MusicStats.pushCollectType1(songId, true);
    }

    public static void addFavoriteAlbum(Context context, SongItem album) {
        // Stamps the add time on the passed object before the insert, so the stored row carries
        // it; the caller's own object is changed as well.
        album.timestamp = System.currentTimeMillis();
        MusicDatabase.getInstance(context.getApplicationContext()).favoriteAlbumDao().insert(album);
        MusicStats.pushCollectType2(album.id, false);
    }

    public static void addFavoritePlaylist(Context context, FavoritePlaylist playlist) {
        playlist.timestamp = System.currentTimeMillis();
        MusicDatabase.getInstance(context.getApplicationContext()).favoritePlaylistDao().insert(playlist);
        MusicStats.pushCollectType3(playlist.id, false);
    }

    /**
     * Removes by song.songId rather than by the whole entity, so a FavoriteSong holding only the
     * right songId is enough. The work is the same as removeFavoriteSongById.
     */
    public static void removeFavoriteSong(Context context, FavoriteSong song) {
        MusicDatabase.getInstance(context.getApplicationContext()).favoriteSongDao().deleteById(song.songId);
        MusicStats.pushCollectType1(song.songId, true);
    }

    /**
     * No timestamp is set here, unlike the album and playlist adds, so the row keeps whatever
     * value the caller put in song.
     */
    public static void addFavoriteSong(FavoriteSong song) {
        MusicDatabase.getInstance(App.getInstance()).favoriteSongDao().insert(song);
        MusicStats.pushCollectType1(song.songId, false);
    }

    public static LiveData<List<SongItem>> observeFavoriteAlbums() {
        return MusicDatabase.getInstance(App.getInstance()).favoriteAlbumDao().observeAll();
    }

    /**
     * Deletes by the entity, so the row removed is whichever one the DAO matches to album. The
     * stats report uses album.id.
     */
    public static void removeFavoriteAlbum(Context context, SongItem album) {
        MusicDatabase.getInstance(context.getApplicationContext()).favoriteAlbumDao().delete(album);
        MusicStats.pushCollectType2(album.id, true);
    }

    public static void removeFavoritePlaylist(Context context, FavoritePlaylist playlist) {
        MusicDatabase.getInstance(context.getApplicationContext()).favoritePlaylistDao().delete(playlist);
        MusicStats.pushCollectType3(playlist.id, true);
    }

    public static void removeFavoriteAlbumById(Context context, int albumId) {
        MusicDatabase.getInstance(context.getApplicationContext()).favoriteAlbumDao().deleteById(albumId);
        MusicStats.pushCollectType2(albumId, true);
    }

    /**
     * Any count above zero means favored: 0 rows gives false, and 1 or more gives true. The count
     * is read directly rather than through LiveData, so the answer is a snapshot that won't follow
     * later changes.
     */
    public static boolean isFavoriteAlbum(int albumId) {
        int count = MusicDatabase.getInstance(App.getInstance()).favoriteAlbumDao().countById(albumId);
        return count > 0;
    }

    public static LiveData<List<FavoritePlaylist>> observeFavoritePlaylists() {
        return MusicDatabase.getInstance(App.getInstance()).favoritePlaylistDao().observeAll();
    }

    public static void removeFavoritePlaylistById(Context context, int playlistId) {
        MusicDatabase.getInstance(context.getApplicationContext()).favoritePlaylistDao().deleteById(playlistId);
        MusicStats.pushCollectType3(playlistId, true);
    }

    public static LiveData<SongItem> observeFavoriteAlbum(int albumId) {
        return MusicDatabase.getInstance(App.getInstance()).favoriteAlbumDao().observeById(albumId);
    }

    /**
     * Empties the whole song table, then resets the song stats with a single call rather than
     * reporting each removed id.
     */
    public static void clearFavoriteSongs() {
        MusicDatabase.getInstance(App.getInstance()).favoriteSongDao().deleteAll();
        MusicStats.clearCollectType1();
    }

    public static boolean isFavoritePlaylist(int playlistId) {
        int count = MusicDatabase.getInstance(App.getInstance()).favoritePlaylistDao().countById(playlistId);
        return count > 0;
    }

    public static void clearFavoriteAlbums() {
        MusicDatabase.getInstance(App.getInstance()).favoriteAlbumDao().deleteAll();
        MusicStats.clearCollectType2();
    }

    public static LiveData<FavoritePlaylist> observeFavoritePlaylist(int playlistId) {
        return MusicDatabase.getInstance(App.getInstance()).favoritePlaylistDao().observeById(playlistId);
    }

    public static void clearFavoritePlaylists() {
        MusicDatabase.getInstance(App.getInstance()).favoritePlaylistDao().deleteAll();
        MusicStats.clearCollectType3();
    }
}
