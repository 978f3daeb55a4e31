/*
 * Drives the search screen inside a Robolectric MainActivity against the server that StandInServer
 * starts. open() starts the player, builds the activity, swaps in a new SearchFragment and keeps
 * it in search. close() tears the activity and player down after each test. Some tests also call
 * close() and open() midway to reopen the app, and @After then closes the second pair. The helpers
 * idle the main looper, lay lists out to read their row texts, read the saved history through
 * MusicDatabaseRule, and find each result tab's fragment by the tag its pager gives it.
 */
package com.mirazo.music.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.mirazo.music.R;
import com.mirazo.music.Wait;
import com.mirazo.music.app.album.AlbumDetailFragment;
import com.mirazo.music.app.main.MainActivity;
import com.mirazo.music.app.search.history.SearchRepository;
import com.mirazo.music.app.search.model.ApiSearchRecommendResult;
import com.mirazo.music.app.singer.SingerDetailFragment;
import com.mirazo.music.db.MusicDatabaseRule;
import com.mirazo.music.db.entity.SearchHistory;
import com.mirazo.music.player.Statics;
import com.mirazo.music.player.service.PlayerService;
import com.mirazo.music.player2.PlaylistManager;
import com.mirazo.standin.StandInServer;
import com.bravovio.web.RequestError;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search screen as MainFragment opens it, against the stand-in catalogue. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /**
     * history() reads the saved words through this rule's observe helper, and each test's history
     * assertions expect only the words that test added.
     */
    @Rule
    public MusicDatabaseRule database = new MusicDatabaseRule();

    private ServiceController<PlayerService> service;
    private ActivityController<MainActivity> controller;
    /**
     * Set by open(); the tests reach into its package-visible views, mToolbar and mRecyclerView.
     */
    private SearchFragment search;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void close() throws Exception {
        // Walks the activity back through pause and stop before destroying it, then stops the
        // player that open() started.
        controller.pause().stop().destroy();
        Statics.stopPlayer(service);
    }

    private void open() throws Exception {
        service = Statics.startPlayer();
        // The player is started before the activity is built, matching the order the main screen's
        // tests use.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().replaceContentFragment(SearchFragment.newInstance(), SearchFragment.TAG);
        // Idling lets the replace transaction run, so the lookup below can find the fragment by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        search = (SearchFragment) controller.get().getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);
    }

    private SearchView searchView() {
        // The SearchView is the action view of the toolbar's menu_search item. setQuery(text,
        // false) only types the text, while setQuery(text, true) also submits it.
        return (SearchView) search.mToolbar.getMenu().findItem(R.id.menu_search).getActionView();
    }

    /** The texts (by view id) of a list's rows once it shows count rows, or after five seconds. */
    private static List<String> rows(RecyclerView list, int textId, int count) throws InterruptedException {
        List<String> texts = new ArrayList<String>();
        // Polls up to 100 times, 50 ms apart, which is about five seconds. It stops once the row
        // count equals count and otherwise returns the last pass's texts. With count 0 the
        // condition is already false, so the loop body never runs and an empty list comes back at
        // once.
        for (int i = 0; i < 100 && texts.size() != count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // RecyclerView only attaches rows that fit its laid-out area. A 1080 x 20000 box makes
            // every row of these short lists a child, so getChildCount covers them all.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            // Each pass starts empty, so the result reflects only the latest layout.
            texts.clear();
            for (int row = 0; row < list.getChildCount(); row++) {
                // Every child row must hold a TextView with textId.
                texts.add(((TextView) list.getChildAt(row).findViewById(textId)).getText().toString());
            }
        }
        return texts;
    }

    private static List<String> history() {
        List<String> words = new ArrayList<String>();
        // The words come back in the order the repository's query gives them; the history test
        // expects newest first.
        for (SearchHistory history : MusicDatabaseRule.observe(SearchRepository.loadSearchHistory()).getValue()) {
            words.add(history.word);
        }
        return words;
    }

    private Fragment tab(int position) {
        // Idling first lets pending pager and fragment transactions run, so a freshly submitted
        // search has its tabs.
        shadowOf(Looper.getMainLooper()).idle();
        // The result tabs are children of SearchResultFragment, which is itself a child of the
        // search fragment. The tag format is the one FragmentPagerAdapter gives each page:
        // "android:switcher:", the pager id, a colon, then the position. An uncreated page yields
        // null.
        FragmentManager manager = search.getChildFragmentManager().findFragmentByTag(SearchResultFragment.TAG).getChildFragmentManager();
        ViewPager pager = search.getView().findViewById(R.id.pager);
        return manager.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    private RecyclerView list(int position) {
        return tab(position).getView().findViewById(R.id.recycler);
    }

    /**
     * Typing suggests the catalogue's matching names; the submitted word is kept in the history and
     * each tab shows its results: songs then their videos, albums, singers, catalogue songs. An album
     * opens.
     */
    @Test
    public void typingSuggestsAndASubmittedQueryShowsEveryKindOfResult() throws Exception {
        open();
        // Typing without submitting fills the suggestion list, whose rows carry their text in
        // android.R.id.text1.
        searchView().setQuery("ar", false);
        assertEquals(Arrays.asList("Harbor Lights", "Night Market", "Aria Lane", "Blue Harbor"),
                rows(search.mRecyclerView, android.R.id.text1, 4));

        // Submitting saves the word and hides the suggestion list as INVISIBLE rather than GONE.
        searchView().setQuery("ar", true);
        assertEquals(Arrays.asList("ar"), history());
        assertEquals(View.INVISIBLE, search.mRecyclerView.getVisibility());
        // Tab 0 lists the two matching songs, then the same two names again as their videos.
        assertEquals(Arrays.asList("Morning Rain", "Open Road", "Morning Rain", "Open Road"), rows(list(0), R.id.tv_name, 4));
        assertEquals(Arrays.asList("Night Market"), rows(list(1), R.id.tv_name, 1));
        assertEquals(Arrays.asList("Aria Lane", "Blue Harbor"), rows(list(2), R.id.tv_item_singer_name, 2));
        assertEquals(Arrays.asList("Morning Rain", "Open Road", "Lanterns", "Salt and Stone", "Harbor Lights", "Low Tide"),
                rows(list(3), R.id.tv_name, 6));
        assertEquals("Catalogue songs", ((ViewPager) search.getView().findViewById(R.id.pager)).getAdapter().getPageTitle(3));

        list(1).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The album detail receives the tapped album's id as an argument under this key.
        assertEquals(4, controller.get().getSupportFragmentManager().findFragmentByTag(AlbumDetailFragment.TAG).getArguments().getInt("ALBUM_DETAIL_ALBUM_ID_KEY"));
    }

    /** After a search without songs, a search with songs keeps them when its first video page fails; searched again later, its videos show once. */
    @Test
    public void aFailedVideoPageKeepsTheSongsOfTheNextSearch() throws Exception {
        open();
        searchView().setQuery("zzz", true);
        SearchResultSongsYoutubeFragment songs = (SearchResultSongsYoutubeFragment) tab(0);
        // "zzz" matches no song, so the songs tab shows its empty layout before the next search
        // replaces it.
        Wait.until(() -> songs.mEmptyLayout.getVisibility() == View.VISIBLE);
        searchView().setQuery("ar", true);
        rows(list(0), R.id.tv_name, 4);
        // the answer RequestDispatcher gives when the video search fails
        songs.eventBus.post(new RequestError(1201, null));
        assertEquals(4, rows(list(0), R.id.tv_name, 4).size());
        assertEquals(View.GONE, songs.mEmptyLayout.getVisibility());

        // the same word searched once the app is opened again lists its videos once
        close();
        open();
        searchView().setQuery("ar", true);
        // Asking for 6 rows while expecting 4 makes the helper poll its full five seconds. This
        // checks that no second copy of the videos arrives in that time.
        assertEquals(Arrays.asList("Morning Rain", "Open Road", "Morning Rain", "Open Road"), rows(list(0), R.id.tv_name, 6));
    }

    /** Answers that come as the screen closes, with results or with the history shown, find no view and are dropped. */
    @Test
    public void answersAfterTheScreenIsClosedAreDropped() throws Exception {
        open();
        searchView().setQuery("ar", true);
        SearchResultSongsYoutubeFragment songs = (SearchResultSongsYoutubeFragment) tab(0);
        rows(list(0), R.id.tv_name, 4);
        controller.get().onBackPressed();
        // Running the pop at once detaches the search fragments before the late answer is posted
        // to the songs tab's bus.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        songs.eventBus.post(new RequestError(1002, null));

        close();
        open();
        SearchHistoryFragment history = (SearchHistoryFragment) search.getChildFragmentManager().findFragmentByTag(SearchHistoryFragment.TAG);
        controller.get().onBackPressed();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        ApiSearchRecommendResult recommended = new ApiSearchRecommendResult();
        recommended.recommendations = Arrays.asList("Bea Cruz");
        history.eventBus.post(recommended);
        // A subscriber that throws while handling an event shows up as an EventBus log line
        // starting "Could not dispatch". None of these may appear for the two late posts.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("EventBus")) {
            assertFalse(log.msg, log.msg.startsWith("Could not dispatch"));
        }
    }

    /** A song row plays the list from that song, a video row its video; a singer row opens the singer. */
    @Test
    public void resultRowsPlayOrOpenTheirScreen() throws Exception {
        open();
        searchView().setQuery("ar", true);
        rows(list(3), R.id.tv_name, 6);
        // Row 4 of the six catalogue songs is "Harbor Lights". The whole list becomes the
        // playlist, with index 4 current.
        list(3).getChildAt(4).performClick();
        assertEquals(6, PlaylistManager.getPlaylist().size());
        assertEquals(4, PlaylistManager.getCurrentIndex());
        assertEquals("Harbor Lights", PlaylistManager.getPlaylist().get(4).name);

        rows(list(0), R.id.tv_name, 4);
        // Row 3 is the second video row, and the playlist built from the songs tab holds all four
        // rows, so entry 3 carries that video's id and image.
        list(0).getChildAt(3).performClick();
        assertEquals("stand-in-02", PlaylistManager.getPlaylist().get(3).youtubeId);
        assertEquals("http://media.app.example/images/album/1.png", PlaylistManager.getPlaylist().get(3).image);

        rows(list(2), R.id.tv_item_singer_name, 2);
        list(2).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The singer detail receives the tapped singer's id under this key.
        assertEquals(2, controller.get().getSupportFragmentManager().findFragmentByTag(SingerDetailFragment.logTag).getArguments().getInt("SINGER_DETAIL_SINGER_ID_KEY"));
    }

    /**
     * A word searched again is listed once, newest first; it is removed by its own button, and the
     * delete button clears all after asking.
     */
    @Test
    public void historyWordsAreDeletedOneOrAll() throws Exception {
        SearchRepository.saveSearchHistory(RuntimeEnvironment.getApplication(), new SearchHistory("ar", 1));
        SearchRepository.saveSearchHistory(RuntimeEnvironment.getApplication(), new SearchHistory("bea", 2));
        // Saving "ar" again with 3 leaves one "ar" entry and puts it ahead of "bea", as the list
        // below expects.
        SearchRepository.saveSearchHistory(RuntimeEnvironment.getApplication(), new SearchHistory("ar", 3));
        open();
        View history = search.getChildFragmentManager().findFragmentByTag(SearchHistoryFragment.TAG).getView();
        RecyclerView words = history.findViewById(R.id.recycler);
        assertEquals(Arrays.asList("ar", "bea"), rows(words, R.id.tv_word, 2));

        // Each row's own delete button removes just that word.
        words.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertEquals(Arrays.asList("bea"), rows(words, R.id.tv_word, 1));

        // The toolbar delete button only asks first; the dialog's positive button then clears
        // every word.
        history.findViewById(R.id.ic_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the shown list and the stored history must end empty.
        assertEquals(Arrays.<String>asList(), rows(words, R.id.tv_word, 0));
        assertEquals(Arrays.<String>asList(), history());
    }

    /** After the app was in the background, a tap on a recommended tag searches it. */
    @Test
    public void aRecommendedTagStartsItsSearch() throws Exception {
        open();
        SearchHistoryFragment history = (SearchHistoryFragment) search.getChildFragmentManager().findFragmentByTag(SearchHistoryFragment.TAG);
        // Four recommended tags are waited for before the activity goes through a background and
        // foreground cycle.
        Wait.until(() -> history.mTagFlowLayout.getChildCount() == 4);
        // Each lifecycle step is run in order, as when the app leaves the screen and returns.
        controller.pause().stop().restart().start().resume();

        TextView tag = (TextView) history.mTagFlowLayout.getChildAt(2);
        assertEquals("Bea Cruz", tag.getText().toString());
        // The tap puts the tag's text into the SearchView, saves it to history and runs the
        // search, so the singer tab then lists that singer.
        tag.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bea Cruz", searchView().getQuery().toString());
        assertEquals(Arrays.asList("Bea Cruz"), history());
        assertEquals(Arrays.asList("Bea Cruz"), rows(list(2), R.id.tv_item_singer_name, 1));
    }
}
