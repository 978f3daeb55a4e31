package com.mirazo.music.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.deeplink.DeepLinkDispatcher;
import com.mirazo.music.R;
import com.mirazo.music.Wait;
import com.mirazo.music.app.main.home.HomepageAdapter;
import com.mirazo.music.app.main.model.ApiHomepageResult;
import com.mirazo.music.app.router.LoadingDialogHandler;
import com.mirazo.music.app.widget.banner.HomeBannerView;
import com.mirazo.music.dialog.ProgressDialogFragment;
import com.mirazo.music.app.singer.SingerIndexFragment;
import com.mirazo.music.player.Statics;
import com.mirazo.music.player.service.PlayerService;
import com.mirazo.music.player2.PlaylistManager;
import com.mirazo.music.update.UpdateChecker;
import com.mirazo.music.update.model.GetVersionInfoResult;
import com.mirazo.music.update.prefs.UpdatePrefs;
import com.mirazo.standin.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The home screen as MainActivity shows it, against the stand-in catalogue (7 home pages, version 1.1.0). */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
    private ServiceController<PlayerService> service;
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    /** The player service, bound as the splash screen binds it. */
    @Before
    public void bindPlayer() throws Exception {
        service = Statics.startPlayer();
    }

    @After
    public void close() throws Exception {
        controller.destroy();
        Statics.stopPlayer(service);
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static RecyclerView homeList(MainActivity activity, int rows) throws Exception {
        RecyclerView list = activity.findViewById(R.id.rv_list);
        Wait.until(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        idle(2);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The home list shows the stand-in's pages; a tap on the "Singers" button opens the singer index. */
    @Test
    public void homeShowsTheSectionsAndATapOpensItsScreen() throws Exception {
        MainActivity activity = start();
        RecyclerView list = homeList(activity, 7);
        assertEquals("New albums", ((TextView) row(list, 2).findViewById(R.id.tv_section_header_title)).getText().toString());

        RecyclerView buttons = row(list, 1).findViewById(R.id.recycler);
        buttons.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(5);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SingerIndexFragment.logTag));
    }

    /** A section row bound again to a section without a link ("Hot songs") no longer opens the earlier one's. */
    @Test
    public void aRowRecycledForASectionWithoutLinkOpensNothing() throws Exception {
        MainActivity activity = start();
        RecyclerView list = homeList(activity, 7);
        RecyclerView.ViewHolder playlists = list.getChildViewHolder(row(list, 3));
        list.getAdapter().bindViewHolder(playlists, 5);
        assertEquals("Hot songs", ((TextView) playlists.itemView.findViewById(R.id.tv_section_header_title)).getText().toString());
        playlists.itemView.findViewById(R.id.section_header).performClick();
        idle(5);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.app_container));
    }

    /** The home toolbar keeps its search action when the options menu is made again, and only the home toolbar has it. */
    @Test
    public void searchActionStaysWhenTheMenuIsMadeAgain() throws Exception {
        MainActivity activity = start();
        Toolbar toolbar = activity.getSupportFragmentManager().findFragmentByTag(MainFragment.TAG).getView().findViewById(R.id.toolbar);
        idle(2);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_search));
        activity.supportInvalidateOptionsMenu();
        idle(2);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_search));

        // the search screen's own toolbar does not get it
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        idle(2);
        Toolbar search = activity.getSupportFragmentManager().findFragmentById(R.id.app_container).getView().findViewById(R.id.toolbar);
        assertNull(search.getMenu().findItem(R.id.action_search));
        assertNotNull(search.getMenu().findItem(R.id.menu_search));
    }

    /** Pull to refresh asks the server again even when the cache holds a result. */
    @Test
    public void refreshBypassesTheCache() throws Exception {
        MainActivity activity = start();
        RecyclerView list = homeList(activity, 7);
        // the cache holds the delivered result itself: cut it down to its first page
        ((HomepageAdapter) list.getAdapter()).getData().subList(1, 7).clear();

        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeLayout))).onRefresh();
        homeList(activity, 7);
    }

    /** The start-up check offers 1.1.0; once "don't remind me" is tapped only the drawer's check offers it. */
    @Test
    public void updateIsOfferedUntilIgnored() throws Exception {
        start();
        idle(40);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("1.1.0"));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(1);
        controller.destroy();

        ShadowDialog.reset();
        MainActivity activity = start();
        idle(40);
        assertNull(ShadowDialog.getLatestDialog());
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_check_update, 0);
        idle(40);
        assertNotNull(ShadowDialog.getLatestDialog());
        UpdatePrefs.getInstance().setIgnoreVersionCode(0);
    }

    /** Declining a forced update closes the app's activities. */
    @Test
    public void forcedUpdateDeclinedClosesTheApp() throws Exception {
        MainActivity activity = start();
        idle(40);
        EventBus bus = new EventBus();
        bus.register(this);
        UpdateChecker.checkUpdate(RuntimeEnvironment.getApplication(), bus, true);
        GetVersionInfoResult offered = (GetVersionInfoResult) events.poll(10, TimeUnit.SECONDS);
        offered.getVersionInfo().forceUpdate = true;

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(5);
        assertTrue(activity.isFinishing());
        offered.getVersionInfo().forceUpdate = false;
    }

    /** A play?song_id link fetches the song from the stand-in and starts the queue with it. */
    @Test
    public void playLinkFetchesTheSongAndStartsTheQueue() throws Exception {
        MainActivity activity = start();
        DeepLinkDispatcher.openLink(activity, "truecolor-music://play?song_id=5");
        Wait.until(() -> PlaylistManager.getCurrentSong() != null && "Harbor Lights".equals(PlaylistManager.getCurrentSong().name));

        // its loading dialog, asked for again while it shows, stays up
        LoadingDialogHandler loading = new LoadingDialogHandler();
        loading.onStart(activity, null);
        idle(1);
        loading.onStart(activity, null);
        idle(1);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG));
    }

    /** A tap on the home banner sends the stand-in a banner click record of its item; a banner without items stays still. */
    @Test
    public void bannerTapSendsItsTrackRecord() throws Exception {
        ViewPager banner = row(homeList(start(), 7), 0).findViewById(R.id.homepage_switcher);
        View page = banner.getChildAt(0);
        page.performClick();
        JSONObject record = new JSONObject(Wait.received("/api/track/index", "homepage_banner_click"));
        assertEquals(String.valueOf(((ApiHomepageResult.ApiHomePage.ApiHomePageItem) page.getTag()).id), record.getJSONObject("data").getString("id"));

        // a banner still without items waits for them past its five seconds
        controller.get().addContentView(new HomeBannerView(controller.get()), new ViewGroup.LayoutParams(100, 100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
    }
}
