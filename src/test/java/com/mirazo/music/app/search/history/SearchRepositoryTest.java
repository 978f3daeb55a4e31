package com.mirazo.music.app.search.history;

import static com.mirazo.music.db.MusicDatabaseRule.observe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.mirazo.music.db.MusicDatabaseRule;
import com.mirazo.music.db.entity.SearchHistory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchRepositoryTest {
    @Rule
    public final MusicDatabaseRule databaseRule = new MusicDatabaseRule();

    /** A word searched twice keeps one row with the newer time; delete and clear remove words. */
    @Test
    public void wordSavedTwiceKeepsOneRowWithNewerTime() {
        Context context = RuntimeEnvironment.getApplication();
        LiveData<List<SearchHistory>> history = observe(SearchRepository.loadSearchHistory());
        SearchRepository.saveSearchHistory(context, new SearchHistory("rock", 100));
        SearchRepository.saveSearchHistory(context, new SearchHistory("jazz", 200));
        SearchRepository.saveSearchHistory(context, new SearchHistory("rock", 300));
        assertEquals(2, history.getValue().size());
        assertEquals("rock", history.getValue().get(0).word);
        assertEquals(300, history.getValue().get(0).timestamp);

        SearchRepository.removeSearchHistory(context, new SearchHistory("rock", 0));
        assertEquals("jazz", history.getValue().get(0).word);
        SearchRepository.clearSearchHistory();
        assertTrue(history.getValue().isEmpty());
    }
}
