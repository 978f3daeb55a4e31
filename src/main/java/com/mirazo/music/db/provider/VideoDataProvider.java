/*
 * Exposes five tables of the music database (favorite songs, albums and playlists, song records
 * and the playing queue) to other components through the content-provider interface. Each CRUD
 * method maps the URI to a code with the shared UriMatcher and uses that code as an index into
 * tableNames. It then runs the operation on the database obtained from MusicDatabase.getInstance.
 * Writes then notify observers of the same URI. Any URI outside the five paths ends in
 * IllegalArgumentException.
 */
package com.mirazo.music.db.provider;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteQueryBuilder;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mirazo.music.db.MusicDatabase;

public class VideoDataProvider extends ContentProvider {

    /**
     * The codes registered here double as indexes into tableNames, so each path's code must equal
     * its table's position. NO_MATCH is -1, which fails the range check in every method.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // Indexed by the codes registered with the UriMatcher
    private static final String[] tableNames =
        new String[] {"favorite_song", "favorite_album", "favorite_playlist", "song_record", "playing_songs"};


    static {
        uriMatcher.addURI("com.mirazo.music.music_data_provider", "favorite_song", 0);
        uriMatcher.addURI("com.mirazo.music.music_data_provider", "favorite_album", 1);
        uriMatcher.addURI("com.mirazo.music.music_data_provider", "song_record", 3);
        uriMatcher.addURI("com.mirazo.music.music_data_provider", "favorite_playlist", 2);
        uriMatcher.addURI("com.mirazo.music.music_data_provider", "playing_songs", 4);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        // This range check is what turns an unmatched URI into the exception at the end rather
        // than an out-of-bounds read of tableNames.
        if (match >= 0 && match < tableNames.length) {
            int result = 0;
            Context context = getContext();
            if (context == null) {
                return 0;
            }

            // The write goes straight to Room's underlying SupportSQLiteDatabase. A null selection
            // makes SQLite delete every row of the table, and the count of deleted rows is
            // returned.
            result = MusicDatabase.getInstance(context).getOpenHelper().getWritableDatabase().delete(tableNames[match], selection,
                selectionArgs);
            // Observers registered on this URI are notified only after the write, so a re-query
            // sees the new rows.
            context.getContentResolver().notifyChange(uri, null);
            return result;
        }
        throw new IllegalArgumentException("Unknown URI:" + uri);
    }


    @Override
    public String getType(Uri uri) {
        // Every path is a collection, so each type is a "dir" MIME type built from the authority
        // plus the table name.
        switch (uriMatcher.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/com.mirazo.music.music_data_provider.favorite_song";
            case 1:
                return "vnd.android.cursor.dir/com.mirazo.music.music_data_provider.favorite_album";
            case 2:
                return "vnd.android.cursor.dir/com.mirazo.music.music_data_provider.favorite_playlist";
            case 3:
                return "vnd.android.cursor.dir/com.mirazo.music.music_data_provider.song_record";
            case 4:
                return "vnd.android.cursor.dir/com.mirazo.music.music_data_provider.playing_songs";
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        if (match >= 0 && match < tableNames.length) {
            Uri insertedUri = null;
            Context context = getContext();
            if (context != null) {
                // CONFLICT_REPLACE makes a row that clashes on a unique or primary key replace the
                // old row instead of failing the insert.
                long result = MusicDatabase.getInstance(context).getOpenHelper().getWritableDatabase().insert(tableNames[match], SQLiteDatabase.CONFLICT_REPLACE, values);
                context.getContentResolver().notifyChange(uri, null);
                // The returned row id is appended to the collection URI, for example
                // ".../favorite_song" with id 12 becomes ".../favorite_song/12".
                insertedUri = ContentUris.withAppendedId(uri, result);
            }
            // This is null only when the provider has no context, in which case nothing was
            // written.
            return insertedUri;
        }
        throw new IllegalArgumentException("Unknown URI:" + uri);
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; each operation fetches the database lazily through
        // MusicDatabase.getInstance.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        if (match >= 0 && match < tableNames.length) {
            Context context = getContext();

            if (context == null) {
                return null;
            }

            // A null projection makes the builder select all columns, and null selection or order
            // leave those clauses out.
            SupportSQLiteQuery sql = SupportSQLiteQueryBuilder.builder(tableNames[match])
                    .columns(projection).selection(selection, selectionArgs).orderBy(sortOrder).create();

            return MusicDatabase.getInstance(context).query(sql);
        }
        throw new IllegalArgumentException("Unknown URI:" + uri);

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        if (match >= 0 && match < tableNames.length) {
            int result = 0;
            Context context = getContext();
            if (context != null) {
                // The return value is the number of rows changed, or 0 when there is no context
                // and nothing ran.
                result = MusicDatabase.getInstance(context).getOpenHelper().getWritableDatabase().update(tableNames[match], SQLiteDatabase.CONFLICT_REPLACE, values, selection, selectionArgs);
                context.getContentResolver().notifyChange(uri, null);
            }
            return result;
        }
        throw new IllegalArgumentException("Unknown URI:" + uri);
    }
}
