/*
 * Checks the favourite-song store against the test database. LiveData observers see each add,
 * removal and clear at once, and the DAO's count agrees with them. The collect requests each
 * change sends are later found among what StandInServer received.
 */
package com.mirazo.music.app.favorite.store;

import static com.mirazo.music.db.MusicDatabaseRule.observe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.mirazo.music.Wait;
import com.mirazo.music.db.MusicDatabase;
import com.mirazo.music.db.MusicDatabaseRule;
import com.mirazo.music.db.entity.FavoriteSong;
import com.mirazo.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FavoriteRepositoryTest {
    @Rule
    public final MusicDatabaseRule databaseRule = new MusicDatabaseRule();

    /**
     * The server starts before any test so the collect requests the repository sends have a
     * receiver.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /**
     * A favourite song is observed newest first, counted the way the player counts it, removed, and
     * cleared; the collect server is told each change.
     */
    @Test
    public void favoriteSongIsObservedCountedRemovedAndCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both LiveData are observed before the writes, and each later assert reads getValue()
        // straight after a call, with no wait.
        LiveData<List<FavoriteSong>> songs = observe(FavoriteRepository.observeFavoriteSongs());
        LiveData<FavoriteSong> song7 = observe(FavoriteRepository.observeFavoriteSong(7));
        FavoriteRepository.addFavoriteSong(song(7, 100));
        FavoriteRepository.addFavoriteSong(song(8, 200));
        // Song 8's timestamp of 200 beats song 7's 100, so song 8 comes first.
        assertEquals(8, songs.getValue().get(0).songId);
        assertEquals("song7", song7.getValue().name);
        assertEquals(1, MusicDatabase.getInstance(context).favoriteSongDao().countById(7));

        // Removing song 7 sets its single-song LiveData to null and leaves one row in the list.
        FavoriteRepository.removeFavoriteSongById(context, 7);
        assertNull(song7.getValue());
        assertEquals(1, songs.getValue().size());
        assertEquals(0, MusicDatabase.getInstance(context).favoriteSongDao().countById(7));

        FavoriteRepository.clearFavoriteSongs();
        assertTrue(songs.getValue().isEmpty());

        // Adds push with type=1, the removal adds del=1, and the clear uses its own path. These
        // requests leave off the main thread, so they are polled, and containsAll ignores their
        // order and any other requests the server has kept.
        List<String> expected = Arrays.asList("/api/collect/push?id=7&type=1", "/api/collect/push?id=8&type=1",
                "/api/collect/push?id=7&type=1&del=1", "/api/collect/clear?type=1");
        Wait.until(() -> {
            List<String> received = new ArrayList<String>();
            for (Map<String, String> request : StandInServer.received()) {
                received.add(request.get("path") + "?" + request.get("query"));
            }
            return received.containsAll(expected);
        });
    }

    private static FavoriteSong song(int id, long timestamp) {
        FavoriteSong song = new FavoriteSong();
        song.songId = id;
        // The name is "song" plus the id, which is what the song7 assert reads.
        song.name = "song" + id;
        song.timestamp = timestamp;
        return song;
    }
}
