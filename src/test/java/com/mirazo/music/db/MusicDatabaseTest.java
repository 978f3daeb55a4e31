/*
 * Exercises MusicDatabase on Robolectric, with MusicDatabaseRule running Room's work inline and
 * closing and forgetting the singleton after each test. One test writes the play queue and reads
 * it back ordered by the value stored through SongDetail.timestamp. The other rebuilds a version-1
 * playing_songs table by hand, then reopens the database, so Room must migrate the file before the
 * query.
 */
package com.mirazo.music.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirazo.music.db.dao.PlayingSongDao;
import com.mirazo.music.db.entity.SongDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicDatabaseTest {
    @Rule
    public final MusicDatabaseRule databaseRule = new MusicDatabaseRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** The play queue comes back in song_order, not in id order, and deleteAll empties it. */
    @Test
    public void playQueueIsReadBackInOrder() {
        PlayingSongDao dao = MusicDatabase.getInstance(context).playingSongDao();
        // Ids 30, 10 and 20 get orders 0, 1 and 2. Read by order they give [30, 10, 20], while id
        // order would give [10, 20, 30], so the assertion tells the two orderings apart.
        dao.insertAll(Arrays.asList(song(30, 0), song(10, 1), song(20, 2)));
        List<Integer> ids = new ArrayList<>();
        for (SongDetail song : dao.getAll()) {
            ids.add(song.id);
        }
        assertEquals(Arrays.asList(30, 10, 20), ids);
        dao.deleteAll();
        assertTrue(dao.getAll().isEmpty());
    }

    /** A version-1 file, whose playing_songs lacks song_order, opens through MIGRATION_1_2. */
    @Test
    public void versionOneFileIsMigrated() {
        // the file Room writes, turned back into version 1
        MusicDatabase.getInstance(context).playingSongDao().deleteAll();
        // The singleton is closed and cleared before the raw SQLiteDatabase rewrites the file, so
        // the next getInstance opens it afresh and finds version 1.
        databaseRule.closeDatabase();
        String path = context.getDatabasePath("music.db").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, 0);
        db.execSQL("DROP TABLE playing_songs");
        // The same columns the queue table has now, except that song_order is missing.
        db.execSQL("CREATE TABLE `playing_songs` (`id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT, `singer_name` TEXT, "
                + "`singer_id` INTEGER NOT NULL, `album_name` TEXT, `album_id` INTEGER NOT NULL, `image` TEXT, `youtube_id` TEXT, "
                + "`duration` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("INSERT INTO playing_songs VALUES (7, 0, 'old', NULL, 0, NULL, 0, NULL, 'yt7', 0)");
        // Setting the file's version to 1 makes Room run its 1-to-2 migration on open rather than
        // treat the file as current.
        db.setVersion(1);
        db.close();

        List<SongDetail> songs = MusicDatabase.getInstance(context).playingSongDao().getAll();
        assertEquals(1, songs.size());
        assertEquals("yt7", songs.get(0).youtubeId);
        // The migrated row had no order column, so its order reads back as null.
        assertNull(songs.get(0).timestamp);
    }

    /**
     * The queue position is stored through timestamp, which is the field the dao orders the queue
     * by.
     */
    private static SongDetail song(int id, int order) {
        SongDetail song = new SongDetail();
        song.id = id;
        song.timestamp = order;
        return song;
    }
}
