package com.mirazo.music.app.history.data;

import static com.mirazo.music.db.MusicDatabaseRule.observe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.LiveData;

import com.mirazo.music.db.MusicDatabaseRule;
import com.mirazo.music.db.entity.SongRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryRepositoryTest {
    @Rule
    public final MusicDatabaseRule databaseRule = new MusicDatabaseRule();

    /**
     * Play records are observed newest first, a replay moves its song up, and delete and clear
     * remove them.
     */
    @Test
    public void historyIsObservedNewestFirstAndDeleted() {
        LiveData<List<SongRecord>> history = observe(HistoryRepository.getAllHistory());
        HistoryRepository.insertHistory(record(1, 100));
        HistoryRepository.insertHistory(record(2, 200));
        HistoryRepository.insertHistory(record(1, 300));
        assertEquals(2, history.getValue().size());
        assertEquals(1, history.getValue().get(0).id);
        assertEquals(300, HistoryRepository.getHistoryById(1).timestamp);

        HistoryRepository.deleteHistory(RuntimeEnvironment.getApplication(), record(1, 0));
        assertEquals(1, history.getValue().size());
        assertEquals(2, history.getValue().get(0).id);

        HistoryRepository.clearHistory();
        assertTrue(history.getValue().isEmpty());
    }

    private static SongRecord record(int id, long timestamp) {
        SongRecord record = new SongRecord();
        record.id = id;
        record.timestamp = timestamp;
        return record;
    }
}
