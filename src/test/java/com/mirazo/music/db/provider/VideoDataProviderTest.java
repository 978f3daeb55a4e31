/*
 * Registers VideoDataProvider under the authority com.mirazo.music.music_data_provider and drives
 * its favorite_song table only through a ContentResolver. The test does two inserts, a sorted
 * query with a projection, and a delete by selection. MusicDatabaseRule runs the database work
 * inline and forgets the shared database after the test.
 */
package com.mirazo.music.db.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.mirazo.music.db.MusicDatabaseRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoDataProviderTest {
    @Rule
    public final MusicDatabaseRule databaseRule = new MusicDatabaseRule();

    /**
     * Favourite songs inserted through a ContentResolver are queried in the given order and deleted
     * by selection.
     */
    @Test
    public void favoriteSongsThroughContentResolver() {
        // Without this registration the resolver has no provider for the authority.
        Robolectric.setupContentProvider(VideoDataProvider.class, "com.mirazo.music.music_data_provider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://com.mirazo.music.music_data_provider/favorite_song");
        for (int id = 1; id <= 2; id++) {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("type", 0);
            values.put("name", "song" + id);
            values.put("singer_id", 0);
            values.put("album_id", 0);
            values.put("duration", 0);
            values.put("timestamp", id);
            // The id parsed from the returned URI must be the row's own id, first 1 and then 2.
            assertEquals(id, ContentUris.parseId(resolver.insert(uri, values)));
        }

        // With timestamp DESC, song2 (timestamp 2) is read before song1 (timestamp 1), so the
        // first row's only column is "song2".
        Cursor cursor = resolver.query(uri, new String[] {"name"}, null, null, "timestamp DESC");
        cursor.moveToFirst();
        assertEquals("song2", cursor.getString(0));
        cursor.close();

        // The delete must report exactly one row removed for id 2. The query that follows, with no
        // projection, must then count only song1.
        assertEquals(1, resolver.delete(uri, "id = ?", new String[] {"2"}));
        cursor = resolver.query(uri, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
