/*
 * Drives playback end to end under Robolectric. Each test gets a PlayerService started and bound
 * by Statics, a MainActivity built with setup, and the songs for ids 1 to 3 fetched through
 * SongInfoApi. Tests start songs through PlaylistManager and read the outcome from the PlayerState
 * returned by addListener and from the binder's play state, where 2 is treated as playing and 3 as
 * paused. The player window's WebView shows which page function ran through its last loaded
 * javascript: URL. Playback time only moves when the main looper is idled, through play() and
 * idle(). After each test the activity is destroyed before Statics.stopPlayer stops the service.
 */
package com.mirazo.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravovio.BaseApplication;
import com.bravovio.util.ServiceUtils;
import com.mirazo.music.R;
import com.mirazo.music.Wait;
import com.mirazo.music.app.PlayerFragment;
import com.mirazo.music.app.history.data.HistoryRepository;
import com.mirazo.music.app.main.MainActivity;
import com.mirazo.music.app.session.AppSession;
import com.mirazo.music.db.MusicDatabase;
import com.mirazo.music.db.MusicDatabaseRule;
import com.mirazo.music.db.entity.SongDetail;
import com.mirazo.music.player.event.WindowBigEvent;
import com.mirazo.music.player.service.PlayerService;
import com.mirazo.music.player2.PlaylistManager;
import com.mirazo.music.player2.SongInfoApi;
import com.mirazo.music.preference.FloatWindowPreference;
import com.mirazo.music.preference.PlayerPreference;
import com.mirazo.standin.StandInServer;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Playback as the app joins it: MainActivity, PlayerService, the player window and the YouTube page stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule
    public final MusicDatabaseRule databaseRule = new MusicDatabaseRule();

    private ServiceController<PlayerService> service;
    private PlayerService.PlayerBinder binder;
    /**
     * Read again after each looper run, with loading, song and position expected to change, so it
     * must be the state object the service keeps updating.
     */
    private PlayerState state;
    private ActivityController<MainActivity> activity;
    /**
     * Holds songs 1, 2 and 3 in that order, so index 1 is song 2.
     */
    private final List<SongDetail> songs = new ArrayList<>();

    @BeforeClass
    public static void startServers() {
        StandInServer.start();
    }

    @Before
    public void startApp() throws Exception {
        // startPlayer first clears the player's static singletons, which Robolectric keeps from
        // the previous test.
        service = Statics.startPlayer();
        binder = (PlayerService.PlayerBinder) service.get().onBind(null);
        // The listener does nothing; it is added only to obtain the state object.
        state = binder.addListener(new PlayerService.PlayerListener() {
            public void onStateChanged(PlayerState state) {
            }
        });
        // The overlay permission is granted by default; tests that need it denied change it after
        // setup.
        ShadowSettings.setCanDrawOverlays(true);
        // setup takes the activity through create, start and resume, and idle() then runs what
        // those steps posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        for (int id = 1; id <= 3; id++) {
            songs.add(SongInfoApi.fetchSongInfo(id).songItem.toSong());
        }
    }

    @After
    public void stopApp() throws Exception {
        // The activity is destroyed first, since stopPlayer expects to run once it is gone.
        activity.destroy();
        Statics.stopPlayer(service);
    }

    /** A played list is the queue; the service plays it in the player window and the mini controller names it. */
    @Test
    public void playingAListPlaysItAndKeepsItInHistory() throws Exception {
        // Index 1 starts the queue at song 2, and all three songs are stored as the playing queue.
        PlaylistManager.playList(songs, 1);
        assertEquals(3, MusicDatabase.getInstance(BaseApplication.getInstance()).playingSongDao().getAll().size());
        // Waits for song 2 to be loaded in the state while the binder reports play state 2.
        waitPlaying(2);
        TextView title = activity.get().findViewById(R.id.title);
        assertEquals("Open Road", title.getText().toString());
        Wait.until(() -> HistoryRepository.getHistoryById(2) != null);
        // The play report must name both song 2's id and its youtube id.
        Wait.received("/api/song/playTrack", "\"song_id\":\"2\",\"youtube_id\":\"stand-in-02\"");
        play(3);
        // 3.6 seconds of looper time leave the position at 3000 ms, so position moves in whole
        // seconds.
        assertEquals(3000, state.position);

        // the mini controller's button pauses, and plays on again
        click(R.id.btn_controller_play);
        // The pause is seen as "pause()" being the page's last javascript call.
        Wait.until(pageCalled("pause()"));
        assertEquals(3, binder.getPlayState());
        // While paused, three more seconds leave the position at 3000.
        play(3);
        assertEquals(3000, state.position);
        click(R.id.btn_controller_play);
        Wait.until(pageCalled("start()"));
        // After start, two more seconds take the position from 3000 to 5000.
        play(2);
        assertEquals(2, binder.getPlayState());
        assertEquals(5000, state.position);
    }

    /** With a queue kept from before and no player window yet, the mini controller's tap opens the large player once. */
    @Test
    public void theLargePlayerOpensOnceWithTheWindow() throws Exception {
        // The queue is filled without playList, so no song is started and no player window exists
        // yet.
        PlaylistManager.load();
        PlaylistManager.getPlaylist().addAll(songs);
        final int[] opened = {0};
        // The callback is not recursive, so it counts only PlayerFragment attachments in the
        // activity's own fragment manager; it must count exactly one.
        activity.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager manager, Fragment fragment, Context context) {
                opened[0] += fragment instanceof PlayerFragment ? 1 : 0;
            }
        }, false);
        EventBus.getDefault().post(new WindowBigEvent());
        idle();
        assertTrue(largePlayerShown());
        assertEquals(1, opened[0]);
    }

    /** Next and previous (the large player's and the notification's) move through the queue in each play mode, and so does a song's end. */
    @Test
    public void nextAndPreviousFollowThePlayMode() throws Exception {
        PlaylistManager.playList(songs, 0);
        waitPlaying(1);
        // Tapping the mini controller opens the large player, whose seek bar and next and previous
        // buttons the rest of the test uses.
        click(R.id.little_controller_container);
        idle();
        play(1);
        // Progress 500 of 1000 asks for the halfway point, and the page must get seekTo(107), so
        // song 1 lasts about 214 seconds here.
        seek(500);
        Wait.until(pageCalled("seekTo(107)"));
        play(0);
        // play(0) still idles 600 ms, which may cross one whole-second tick, hence 107000 or
        // 108000.
        assertTrue(state.position == 107000 || state.position == 108000);
        click(R.id.next);
        waitPlaying(2);
        // the notification's previous button
        Intent previous = shadowOf(shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent).getSavedIntent();
        service.get().onStartCommand(previous, 0, 2);
        // Previous from song 2 returns to song 1.
        waitPlaying(1);
        click(R.id.pre);
        // Previous from song 1, the first in the queue, wraps to song 3, the last.
        waitPlaying(3);
        play(1);
        seek(1000);
        // Seeking to the end and playing on lets song 3 finish, and the queue wraps forward to
        // song 1.
        play(2);
        waitPlaying(1);

        // repeat one: the song's end plays it again, while next still moves on
        click(R.id.music_status);
        // After the mode change, the end of song 1 must reload song 1 at a position under 5000 ms.
        play(1);
        seek(1000);
        play(2);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return state.loading && state.song.id == 1 && state.position < 5000;
            }
        });
        // Next still moves on from song 1 to song 2 in this mode.
        click(R.id.next);
        waitPlaying(2);

        // shuffle: another song than this one
        click(R.id.music_status);
        // After the second mode change, next must load some song other than song 2.
        click(R.id.next);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return state.loading && state.song.id != 2;
            }
        });

        // with an empty queue there is no song to move to, in any mode
        PlaylistManager.clearPlaylist();
        // Each of modes 0, 1 and 2 is tried with the queue cleared, and neither next nor previous
        // may make a song current.
        for (int mode = 0; mode < 3; mode++) {
            PlayerPreference.getInstance().setPlaybackMode(mode);
            PlaylistManager.playNext(true);
            PlaylistManager.playPrevious(true);
            assertNull(PlaylistManager.getCurrentSong());
        }
    }

    /** The large player favourites the song, asks to open its YouTube page, and closes on a fling down. */
    @Test
    public void largePlayerFavouritesOpensYouTubeAndFlingsDown() throws Exception {
        PlaylistManager.playList(songs, 1);
        waitPlaying(2);
        click(R.id.little_controller_container);
        idle();
        assertTrue(largePlayerShown());
        click(R.id.favorite);
        idle();
        // Tapping favorite must store exactly one favourite row for song 2.
        assertEquals(1, MusicDatabase.getInstance(BaseApplication.getInstance()).favoriteSongDao().countById(2));
        ImageView favorite = activity.get().findViewById(R.id.favorite);
        // The icon's resource id shows that the button switched to its favourited drawable.
        assertEquals(R.drawable.ic_large_controller_favorited, shadowOf(favorite.getDrawable()).getCreatedFromResId());

        click(R.id.youtube_group);
        idle();
        // The dialog is found under tag "1", and its message must contain the mobile YouTube watch
        // link for song 2's youtube id.
        Fragment dialog = activity.get().getSupportFragmentManager().findFragmentByTag("1");
        assertTrue(dialog.getArguments().getString("DIALOG_MESSAGE").contains("https://m.youtube.com/watch?v=stand-in-02"));
        // Opening the dialog must also pause the page and close the large player.
        Wait.until(pageCalled("pause()"));
        assertFalse(largePlayerShown());

        click(R.id.little_controller_container);
        idle();
        assertTrue(largePlayerShown());
        long now = SystemClock.uptimeMillis();
        View large = ((ViewGroup) activity.get().findViewById(R.id.app_large_controller)).getChildAt(0);
        // A touch at y 100, then a move to y 300 after 50 ms and a release at y 500 after 100 ms,
        // is a 400-pixel drag down in 100 ms, and it must close the large player.
        large.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        large.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        large.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 500, 0));
        idle();
        assertFalse(largePlayerShown());
    }

    /** The player window stays over other apps in the background when it may, else it hides until the app is back. */
    @Test
    public void floatWindowFollowsTheForeground() throws Exception {
        PlaylistManager.playList(songs, 0);
        waitPlaying(1);
        activity.pause().stop();
        // With the overlay permission, stopping the activity leaves the window visible.
        assertEquals(View.VISIBLE, window().getVisibility());
        activity.restart().resume();

        ShadowSettings.setCanDrawOverlays(false);
        activity.pause().stop();
        // Without the permission the window is hidden on stop and shown again on resume.
        assertEquals(View.GONE, window().getVisibility());
        activity.restart().resume();
        assertEquals(View.VISIBLE, window().getVisibility());
    }

    /** Without the overlay permission an album's Play all asks for it: after Allow (and the system screen), and after Not now, the first song plays with no tap; in the background the notification's Next names the next song, with Pause. */
    @Test
    public void overlayPromptPlaysOnAndTheNotificationFollowsTheSong() throws Exception {
        // The same flow is run first with Allow and then with Not now.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // Each pass starts with no player window, so playList must raise the overlay prompt
            // under tag "0" again.
            AppSession.dismissFloatWindow();
            ShadowSettings.setCanDrawOverlays(false);
            PlaylistManager.playList(songs, 0);
            idle();
            ((AlertDialog) ((DialogFragment) activity.get().getSupportFragmentManager().findFragmentByTag("0")).getDialog()).getButton(button).performClick();
            idle();
            if (button == DialogInterface.BUTTON_POSITIVE) {
                ShadowSettings.setCanDrawOverlays(true);
                // After Allow, the permission is granted and the activity goes to the background
                // and back, as if returning from the system screen.
                activity.pause().stop().restart().resume();
            }
            waitPlaying(1);
            activity.pause().stop();
            // The third notification action is used as Next and is sent with start id 3.
            service.get().onStartCommand(shadowOf(notification().actions[2].actionIntent).getSavedIntent(), 0, 3);
            // The notification must name song 2 and still offer Pause, so the song is still
            // playing.
            Wait.until(() -> "Open Road".equals(String.valueOf(notification().extras.get(Notification.EXTRA_TITLE)))
                    && "Pause".equals(String.valueOf(notification().actions[1].title)));
            activity.restart().resume();
        }
    }

    private static Notification notification() {
        // The notification is read back through the shadow NotificationManager under
        // ServiceUtils.NOTIFICATION_ID.
        return shadowOf((NotificationManager) BaseApplication.getInstance().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(ServiceUtils.NOTIFICATION_ID);
    }

    private boolean largePlayerShown() {
        Fragment fragment = activity.get().getSupportFragmentManager().findFragmentByTag(PlayerFragment.TAG);
        // The fragment must be both found by PlayerFragment.TAG and added for the large player to
        // count as shown.
        return fragment != null && fragment.isAdded();
    }

    private void click(int id) {
        activity.get().findViewById(id).performClick();
    }

    /** Drags the large player's seek bar to progress (of 1000). */
    private void seek(int progress) {
        SeekBar bar = activity.get().findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    private void waitPlaying(final int songId) throws Exception {
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                // A song counts as playing only when the state has it loaded, its id matches and
                // the binder reports play state 2.
                return state.loading && state.song.id == songId && binder.getPlayState() == 2;
            }
        });
    }

    private static YouTubePlayerLayout window() {
        // Returns the first YouTubePlayerLayout among the views Robolectric's window manager
        // holds, or null when there is none.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(
                BaseApplication.getInstance().getSystemService(android.content.Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof YouTubePlayerLayout) {
                return (YouTubePlayerLayout) view;
            }
        }
        return null;
    }

    /** Whether the player page's last call was that function. */
    private static Callable<Boolean> pageCalled(final String function) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The window's first child is the page, and only its last loaded URL is compared,
                // so an earlier call followed by another one does not match.
                WebView page = (WebView) window().getChildAt(0);
                return ("javascript:" + function).equals(shadowOf(page).getLastLoadedUrl());
            }
        };
    }

    /** Plays on for that many seconds (and a bit) of the main looper's clock. */
    private static void play(int seconds) {
        // The extra 600 ms lets the ticks due on the last whole second run as well; play(0) passes
        // only those 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds).plusMillis(600));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The play report goes over https; a player window opened while the service is not bound goes to the background and back without failing. */
    @Test
    public void playReportIsEncryptedAndAnUnboundWindowFollowsTheForeground() throws Exception {
        PlaylistManager.playList(songs, 0);
        waitPlaying(1);
        Wait.received("/api/song/playTrack", "\"song_id\":\"1\"");
        // Every play report recorded by the server is checked for https.
        for (java.util.Map<String, String> request : StandInServer.received()) {
            if (request.get("path").equals("/api/song/playTrack")) {
                assertEquals("https", request.get("scheme"));
            }
        }

        // The window is dismissed, the service unbound and the float window disabled before
        // AppSession.show opens a window while the service is not bound.
        AppSession.dismissFloatWindow();
        com.mirazo.music.player.service.PlayerServiceHelper.unbind();
        FloatWindowPreference.getInstance().setFloatWindowEnabled(false);
        AppSession.show(activity.get(), false, false, 0);
        idle();
        // While registered, the test collects SubscriberExceptionEvents, so exceptions raised in
        // subscribers during the background round trip land in failures, which must stay empty.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        activity.pause().stop();
        activity.restart().resume();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        assertEquals(new ArrayList<Throwable>(), failures);
        // Binding again lets the waiting window connect before stopApp unbinds and resets.
        com.mirazo.music.player.service.PlayerServiceHelper.bind(); // the service connects at last
        idle();
    }

    private final List<Throwable> failures = new ArrayList<>();

    @org.greenrobot.eventbus.Subscribe
    public void onFailure(org.greenrobot.eventbus.SubscriberExceptionEvent event) {
        failures.add(event.throwable);
    }
}
