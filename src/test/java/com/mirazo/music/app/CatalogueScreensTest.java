/*
 * Drives the catalogue screens inside a running MainActivity, with the player service up and
 * StandInServer answering on worker threads. Each test opens a screen with open() and waits
 * through list() or waitFor() until the answers fill it. It then taps rows, tabs, menus and
 * dialogs, and reads the results back from views, repositories or PlaylistManager's queue. Every
 * helper idles the main looper itself, so work posted there has run before the next assert.
 */
package com.mirazo.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mirazo.music.R;
import com.mirazo.music.app.album.AlbumDetailFragment;
import com.mirazo.music.app.classification.ClassificationFragment;
import com.mirazo.music.app.classification.ClassificationListFragment;
import com.mirazo.music.app.favorite.FavoriteFragment;
import com.mirazo.music.app.favorite.store.FavoriteRepository;
import com.mirazo.music.app.history.HistoryFragment;
import com.mirazo.music.app.history.data.HistoryRepository;
import com.mirazo.music.app.main.MainActivity;
import com.mirazo.music.app.playlist.PlayListDetailFragment;
import com.mirazo.music.app.radio.RadioFragment;
import com.mirazo.music.app.singer.SingerDetailFragment;
import com.mirazo.music.app.singer.SingerIndexFragment;
import com.mirazo.music.app.singer.adapter.SingerAdapter;
import com.mirazo.music.app.widget.SideBar;
import com.mirazo.music.db.MusicDatabaseRule;
import com.mirazo.music.db.entity.FavoritePlaylist;
import com.mirazo.music.db.entity.FavoriteSong;
import com.mirazo.music.db.entity.SongItem;
import com.mirazo.music.db.entity.SongRecord;
import com.mirazo.music.player.Statics;
import com.mirazo.music.player.service.PlayerService;
import com.mirazo.music.player2.PlaylistManager;
import com.mirazo.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The catalogue screens as MainActivity shows them (replaceContentFragment), against the stand-in
 * catalogue: 4 singers (A, B, B, M), 3 songs an album, pages of 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CatalogueScreensTest {
    @Rule
    public final MusicDatabaseRule database = new MusicDatabaseRule();
    /**
     * launch() sets these before each test and close() releases them; the helpers open screens in
     * activity and read its top fragment.
     */
    private ServiceController<PlayerService> service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startServers() {
        // The server starts once for the class, and every test's screens request their data from
        // it.
        StandInServer.start();
    }

    /** The player service is bound as Android binds it when MainActivity starts. */
    @Before
    public void launch() throws Exception {
        // The service starts before the activity is set up, so it already exists when MainActivity
        // binds on start; close() tears them down in reverse order.
        service = Statics.startPlayer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void close() throws Exception {
        controller.destroy();
        Statics.stopPlayer(service);
    }

    /**
     * At 300dp high the four singer rows cannot all fit, so a jump to B can move the first visible
     * row from 0 to 1.
     */
    @Test
    @Config(qualifiers = "w360dp-h300dp")
    public void singersAreGroupedByLetterAndTheSideBarJumpsToOne() throws Exception {
        // the singers arrive while the app is in the background and show on its return
        Fragment singers = SingerIndexFragment.newInstance();
        activity.replaceContentFragment(singers, SingerIndexFragment.logTag);
        activity.getSupportFragmentManager().executePendingTransactions();
        // executePendingTransactions creates the view first. The 500 ms sleep while the activity
        // is stopped lets the singers' answer arrive before it comes back.
        controller.pause().stop();
        Thread.sleep(500);
        controller.restart().resume();
        RecyclerView list = list(singers, 4);
        SingerAdapter adapter = (SingerAdapter) list.getAdapter();
        // The header ids are letter codes: 'A' is 65, both B singers share 66 and M is 77, so rows
        // 1 and 2 fall under one header.
        List<Long> headers = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            headers.add(adapter.getHeaderId(i));
        }
        assertEquals(Arrays.asList((long) 'A', (long) 'B', (long) 'B', (long) 'M'), headers);

        SideBar sideBar = singers.getView().findViewById(R.id.sidebar);
        TextView letter = singers.getView().findViewById(R.id.sidebar_dialog);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // y is the bar's height times the fraction: 0.5/26 is the middle of the first of 26 equal
        // bands and 1.5/26 the middle of the second. On a 260 px bar that puts the touches at 5 px
        // and 15 px.
        touch(sideBar, MotionEvent.ACTION_DOWN, 0.5f / 26);
        assertEquals(0, layout.findFirstVisibleItemPosition());
        touch(sideBar, MotionEvent.ACTION_MOVE, 1.5f / 26);
        assertEquals("B", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // Position 1 is the first B singer.
        assertEquals(1, layout.findFirstVisibleItemPosition());
        // Lifting the finger hides the letter box that ACTION_MOVE showed.
        touch(sideBar, MotionEvent.ACTION_UP, 1.5f / 26);
        assertEquals(View.INVISIBLE, letter.getVisibility());

        row(list, 3).performClick();
        idle();
        assertTrue(top() instanceof SingerDetailFragment);
    }

    @Test
    public void singerDetailShowsItsSongsAndAlbumsTabs() throws Exception {
        // a singer and an album left before their answers arrive: the answers find no view and are dropped
        for (Fragment left : Arrays.asList(SingerDetailFragment.newInstance(2), AlbumDetailFragment.newInstance(2))) {
            // Each fragment is shown and popped again at once. The sleep lets its request answer
            // after the view is gone, and idle() delivers that answer.
            activity.replaceContentFragment(left, left.getClass().getSimpleName());
            activity.getSupportFragmentManager().executePendingTransactions();
            activity.onBackPressed();
            activity.getSupportFragmentManager().executePendingTransactions();
            Thread.sleep(500);
            idle();
        }
        // EventBus logs a message beginning "Could not dispatch" when a subscriber throws, so this
        // fails if a late answer threw in a fragment without a view.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("EventBus")) {
            assertFalse(log.msg, log.msg.startsWith("Could not dispatch"));
        }

        Fragment singer = open(SingerDetailFragment.newInstance(1));
        // The title is set only when its answer arrives, so it is polled rather than read once.
        waitFor(() -> "Aria Lane".equals(text(singer.getView(), R.id.tv_title)));
        assertEquals("3 songs", text(singer.getView(), R.id.tv_subtitle));
        TabLayout tabs = singer.getView().findViewById(R.id.tab);
        assertEquals("Songs", tabs.getTabAt(0).getText().toString());
        assertEquals("Albums", tabs.getTabAt(1).getText().toString());
        // Each page's list comes from the fragment the pager adapter hands out; page 1 is
        // requested only after setCurrentItem(1) and idle().
        ViewPager pager = singer.getView().findViewById(R.id.pager);
        assertEquals(Arrays.asList("Morning Rain", "Open Road", "Lanterns"), texts(list(page(pager, 0), 3), R.id.tv_name));

        pager.setCurrentItem(1);
        idle();
        RecyclerView albums = list(page(pager, 1), 1);
        assertEquals(Arrays.asList("First Light"), texts(albums, R.id.tv_name));
        row(albums, 0).performClick();
        idle();
        assertTrue(top() instanceof AlbumDetailFragment);
    }

    @Test
    public void albumDetailPagesItsSongsAndStoresTheFavourite() throws Exception {
        Fragment album = open(AlbumDetailFragment.newInstance(1));
        RecyclerView songs = list(album, 3);
        assertEquals(Arrays.asList("Morning Rain", "Open Road", "Lanterns"), texts(songs, R.id.tv_name));
        waitFor(() -> "First Light".equals(text(album.getView(), R.id.tv_title)));

        // The icon toggles: the first click stores album 1 as a favourite and the second removes
        // it, and both states are checked in the repository.
        album.getView().findViewById(R.id.iv_favorite).performClick();
        idle();
        assertTrue(FavoriteRepository.isFavoriteAlbum(1));
        album.getView().findViewById(R.id.iv_favorite).performClick();
        idle();
        assertFalse(FavoriteRepository.isFavoriteAlbum(1));

        // Play all queues songs 1, 2 and 3 and plays index 0, which is song 1.
        album.getView().findViewById(R.id.tv_playAll).performClick();
        assertQueue(0, 1, 2, 3);
    }

    @Test
    public void playlistDetailPlaysTheTappedSong() throws Exception {
        Fragment playlist = open(PlayListDetailFragment.newInstance(1, "Morning Mix"));
        RecyclerView songs = list(playlist, 4);
        // Tapping row 1 queues the whole playlist, ids 1, 4, 7 and 10, and plays index 1, which is
        // song 4.
        row(songs, 1).performClick();
        assertQueue(1, 1, 4, 7, 10);
    }

    @Test
    public void genreOpensItsListWhichOpensAPlaylist() throws Exception {
        Fragment genres = open(ClassificationFragment.newInstance());
        // Row 2 of the three genres is Jazz, as the toolbar title then shows.
        row(list(genres, 3), 2).performClick();
        idle();
        Fragment genre = top();
        assertTrue(genre instanceof ClassificationListFragment);
        assertEquals("Jazz", ((Toolbar) genre.getView().findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView playlists = list(genre, 1);
        assertEquals(Arrays.asList("Late Night"), texts(playlists, R.id.tv_name));
        row(playlists, 0).performClick();
        idle();
        assertTrue(top() instanceof PlayListDetailFragment);
        // The playlist detail fills its title from its own answer, so the title is polled.
        waitFor(() -> "Late Night".equals(text(top().getView(), R.id.tv_title)));
    }

    @Test
    public void radioTapPlaysTheRadios() throws Exception {
        Fragment radio = open(RadioFragment.newInstance());
        // Tapping row 1 queues the three radios, 101 to 103, and plays index 1, which is 102.
        row(list(radio, 3), 1).performClick();
        assertQueue(1, 101, 102, 103);
    }

    @Test
    public void favouriteTabsListDeleteAndClear() throws Exception {
        // favoriteSong() sets the timestamp to the id, so song 2 is the newer of the two seeded
        // songs.
        FavoriteRepository.addFavoriteSong(favoriteSong(1, "Morning Rain"));
        FavoriteRepository.addFavoriteSong(favoriteSong(2, "Open Road"));
        SongItem album = new SongItem();
        album.id = 2;
        album.name = "Tidewater";
        FavoriteRepository.addFavoriteAlbum(activity, album);
        FavoritePlaylist playlist = new FavoritePlaylist();
        playlist.id = 3;
        playlist.name = "Late Night";
        FavoriteRepository.addFavoritePlaylist(activity, playlist);
        Fragment favorites = open(FavoriteFragment.newInstance());
        ViewPager pager = favorites.getView().findViewById(R.id.pager);

        RecyclerView songs = list(page(pager, 0), 2);
        // The names are captured in displayed order, so the test need not assume which song sorts
        // first.
        List<String> names = texts(songs, R.id.text_item_title);
        // The row's overflow button opens a popup whose first entry deletes that row; subList(1,
        // 2) is then the one name left.
        row(songs, 0).findViewById(R.id.popup_menu).performClick();
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle();
        assertEquals(names.subList(1, 2), texts(songs, R.id.text_item_title));
        // The toolbar delete, once confirmed, removes every remaining favourite song.
        confirmDelete();
        assertEquals(0, songs.getAdapter().getItemCount());

        pager.setCurrentItem(1);
        idle();
        // The seeded album and playlist are the only rows on their tabs. Each opens its detail
        // screen, and back returns to the pager.
        row(list(page(pager, 1), 1), 0).performClick();
        idle();
        assertTrue(top() instanceof AlbumDetailFragment);
        activity.onBackPressed();
        idle();
        pager.setCurrentItem(2);
        idle();
        RecyclerView playlists = list(page(pager, 2), 1);
        assertEquals(Arrays.asList("Late Night"), texts(playlists, R.id.text_item_title));
        row(playlists, 0).performClick();
        idle();
        assertTrue(top() instanceof PlayListDetailFragment);
    }

    /** A song played again is listed once, newest first; a row plays, its menu deletes it, delete clears all. */
    @Test
    public void historyPlaysDeletesAndClears() throws Exception {
        // Song 4 is recorded at timestamps 1 and 3 and song 5 at 2, so two rows remain: Tide Song
        // (3) above Harbor Lights (2).
        HistoryRepository.insertHistory(record(4, "Tide Song", 1));
        HistoryRepository.insertHistory(record(5, "Harbor Lights", 2));
        HistoryRepository.insertHistory(record(4, "Tide Song", 3));
        Fragment history = open(HistoryFragment.newInstance());
        RecyclerView records = list(history, 2);
        List<String> names = texts(records, R.id.tv_name);
        assertEquals(Arrays.asList("Tide Song", "Harbor Lights"), names);
        row(records, 1).performClick();
        assertEquals(names.get(1), PlaylistManager.getCurrentSong().name);

        // Deleting row 0 removes Tide Song and leaves Harbor Lights.
        row(records, 0).findViewById(R.id.popup_menu).performClick();
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle();
        assertEquals(Arrays.asList(names.get(1)), texts(records, R.id.tv_name));
        confirmDelete();
        assertEquals(0, records.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.empty_layout).getVisibility());
    }

    /** Album 99 and singer 99 are not in the catalogue: their info and songs fail, and retry asks again. */
    @Test
    public void aFailedListShowsTheErrorStateAndRetries() throws Exception {
        // The error state appears only once the failing answer is back, so it is polled.
        Fragment album = open(AlbumDetailFragment.newInstance(99));
        View empty = album.getView().findViewById(R.id.empty_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Network error", text(empty, R.id.tv_error_msg));

        // Clicking the error view retries at once: the view hides and the swipe layout shows
        // refreshing before any answer arrives. The repeated failure then brings the error back.
        empty.performClick();
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(((SwipeRefreshLayout) album.getView().findViewById(R.id.swipeLayout)).isRefreshing());
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        Fragment singer = open(SingerDetailFragment.newInstance(99));
        // The singer's error header is found as the second child of the pager's parent, so this
        // lookup depends on that layout's child order.
        View header = ((ViewGroup) singer.getView().findViewById(R.id.pager).getParent()).getChildAt(1);
        waitFor(() -> header.getVisibility() == View.VISIBLE && "Network error".equals(text(header, R.id.tv_error_msg)));
        // Clicking the header retries the same way: the message hides, then returns with the next
        // failure.
        header.performClick();
        assertEquals(View.GONE, header.findViewById(R.id.tv_error_msg).getVisibility());
        waitFor(() -> header.findViewById(R.id.tv_error_msg).getVisibility() == View.VISIBLE);
    }

    /**
     * open() replaces the content and idles once, which creates the fragment's view; callers still
     * wait for its data through list() or waitFor().
     */
    private <F extends Fragment> F open(F fragment) {
        activity.replaceContentFragment(fragment, fragment.getClass().getSimpleName());
        idle();
        return fragment;
    }

    /**
     * The fragment now in app_container; tests check its type to see which screen a tap opened.
     */
    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.app_container);
    }

    /** The confirm dialog of the shown screen's delete action, confirmed (the home screen's toolbar lies under it). */
    private void confirmDelete() {
        ((Toolbar) top().getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        // The idle lets the confirm dialog show, so it is then the latest alert dialog and its
        // positive button confirms.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Fragment page(ViewPager pager, int position) {
        // instantiateItem returns the adapter's fragment for a position; tests call this only for
        // pages already reached, whose views exist.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** The fragment's list once it holds count rows, scrolled down as a user reads it. */
    private static RecyclerView list(Fragment fragment, int count) throws Exception {
        // Each pass counts rows, taking no adapter as 0, and scrolls to the last row, so a list
        // that loads pages of 2 at its end can grow. max() keeps an empty list at position 0, and
        // the wait ends only on exactly count rows.
        RecyclerView list = fragment.getView().findViewById(R.id.recycler);
        waitFor(() -> {
            int rows = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            list.scrollToPosition(Math.max(rows - 1, 0));
            return rows == count;
        });
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and idling lay the row out so it has a view holder; position must be an
        // existing row.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> texts(RecyclerView list, int id) {
        // Each row is read through row(), so rows beyond the screen are scrolled into view before
        // their text is taken.
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The play queue holds these song ids and plays the one at index. */
    private static void assertQueue(int index, Integer... ids) {
        // The idle comes first so work the tap posted to the main looper has run before the queue
        // is read.
        idle();
        List<Integer> queue = new ArrayList<>();
        for (com.mirazo.music.db.entity.SongDetail song : PlaylistManager.getPlaylist()) {
            queue.add(song.id);
        }
        assertEquals(Arrays.asList(ids), queue);
        // For example, assertQueue(1, 1, 4, 7, 10) expects exactly that order and a current song
        // of ids[1], which is 4.
        assertEquals(ids[index].intValue(), PlaylistManager.getCurrentSong().id);
    }

    private static void touch(View view, int action, float fraction) {
        // Both times are equal and x is the view's centre, so only the action and y change between
        // calls.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                view.getWidth() / 2f, view.getHeight() * fraction, 0);
        view.dispatchTouchEvent(event);
        idle();
    }

    private static FavoriteSong favoriteSong(int id, String name) {
        // The timestamp equals the id, so a larger id makes a newer favourite.
        FavoriteSong song = new FavoriteSong();
        song.songId = id;
        song.name = name;
        song.timestamp = id;
        return song;
    }

    private static SongRecord record(int id, String name, long timestamp) {
        SongRecord record = new SongRecord();
        record.id = id;
        record.name = name;
        record.timestamp = timestamp;
        return record;
    }

    /** Runs the main looper until the condition holds; answers come from worker threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle, so a true one returns at once. Otherwise the
        // 20 ms sleeps give the worker threads time, and after 10 s the assert fails with "timed
        // out".
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    private static void idle() {
        // idleFor moves the main looper's clock 50 ms ahead and runs whatever falls due, so short
        // delayed posts also run; plain idle() runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
