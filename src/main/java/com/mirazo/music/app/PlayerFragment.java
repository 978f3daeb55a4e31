/*
 * Shows an expanded now-playing screen that mirrors the player service and sends user commands
 * back to it. onResume registers playerServiceCallback on the service binder and takes the
 * returned PlayerState; onPause removes the callback. Each pushed state replaces playerState,
 * rebinds the favorite LiveData when the song id changes, and redraws the title, cover, seek bar
 * and times. Buttons, screen taps and fling gestures call the binder or close the player through
 * interceptBackPress. A seek drag stores pendingSeekPosition, and the main-looper uiHandler later
 * sends it to the binder.
 */
package com.mirazo.music.app;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirazo.music.BaseFragment;
import com.mirazo.music.R;
import com.mirazo.music.app.favorite.store.FavoriteRepository;
import com.mirazo.music.app.log.KeyboardUtils;
import com.mirazo.music.app.main.MainActivity;
import com.mirazo.music.app.session.AppSession;
import com.mirazo.music.app.floatwindow.NotificationHelper;
import com.mirazo.music.db.MusicDatabase;
import com.mirazo.music.db.entity.FavoriteSong;
import com.mirazo.music.db.entity.SongDetail;
import com.mirazo.music.layout.BaseLayout;
import com.mirazo.music.layout.LargeControllerLayout;
import com.mirazo.music.player.PlayerState;
import com.mirazo.music.player.event.WebViewEvent;
import com.mirazo.music.player.event.WindowSmallEvent;
import com.mirazo.music.player.event.YoutubeWebViewEvent;
import com.mirazo.music.player.service.PlayerService;
import com.mirazo.music.player.service.PlayerServiceHelper;
import com.mirazo.music.player2.PlaylistManager;
import com.mirazo.music.preference.PlayerPreference;
import com.bravovio.image.ImageLoader;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.SupportRenderScriptBlur;
import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows an expanded now playing UI
 */
public class PlayerFragment extends BaseFragment {

    public static final String TAG = PlayerFragment.class.getCanonicalName();

    private LargeControllerLayout playerLayout;

    private PlayerPreference playerPreference = PlayerPreference.getInstance();

    private Toolbar toolbar;
    private FrameLayout blurContainer;
    private ImageView shrinkButton;
    private TextView titleView;
    private TextView singerView;
    private View youtubeGroup;
    private FrameLayout bgLayout;

    private ImageView backgroundImage;
    private ImageView screenContainer;
    private SeekBar seekBar;
    private TextView curPosView;
    private TextView durationView;

    private ImageView playPauseButton;
    private ImageView preButton;
    private ImageView nextButton;
    private ImageView playTypeButton;
    private ImageView favoriteButton;

    private LiveData<FavoriteSong> favoriteLiveData;

    private SongDetail currentSong;
    private PlayerState playerState;

    /**
     * Set in onDestroy; coverCallback checks it so a bitmap arriving after destruction is not
     * blurred into the view.
     */
    private boolean destroyedFlag = false;

    /**
     * Runs handlePlayerMessage on the main thread: message 0 redraws the play/pause icon and then
     * applies any pending seek, message 1 only applies the pending seek.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handlePlayerMessage(msg);
        }
    };

    /**
     * -1 means no seek is pending; otherwise it is a position in ms from the seek bar, waiting for
     * uiHandler to send it to the binder.
     */
    private int pendingSeekPosition = -1;
    /**
     * Id of the song whose favorite LiveData is observed; starting at -1 makes the first
     * bindFavorite call subscribe for any id other than -1.
     */
    private int lastSongId = -1;

    /**
     * Formats time in milliseconds to hh:mm:ss string format
     */
    private String formatTime(long millis) {
        // Zero or negative input gives 00:00, and hours appear only when nonzero: 3725000 ms is
        // 3725 s, so h=1, m=2, s=5 and the result is 01:02:05, while 125000 ms gives 02:05.
        String formatted = "";
        if (millis <= 0) {
            formatted = "00:00";
        } else {
            int seconds = (int) (millis / 1000);
            int s = seconds % 60;
            int m = (seconds / 60) % 60;
            int h = seconds / 3600;
            if (h > 0) {
                formatted = String.format("%02d:%02d:%02d", h, m, s);
            } else {
                formatted = String.format("%02d:%02d", m, s);
            }
        }
        return formatted;
    }

    public static Fragment newInstance() {
        return new PlayerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The layout is built in code rather than inflated; onActivityCreated later looks up its
        // children by id, so it depends on this view existing.
        playerLayout = new LargeControllerLayout(getHostActivity());
        return playerLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        KeyboardUtils.hideKeyboard(getHostActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public void onResume() {
        super.onResume();

        // With no bound service nothing is registered or refreshed. addListener returns the
        // current state, which drives the immediate refresh of progress, favorite and song info.
        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
        if (binder != null) {
            playerState = binder.addListener(playerServiceCallback);
            updateProgress();
            bindFavorite();
            updateSongInfo();
        }
    }

    private void setupBlurBackground() {
        try {
            SupportRenderScriptBlur blurAlgorithm
                    = new SupportRenderScriptBlur(getHostActivity());

            // The BlurView is added into blurContainer and blurs what bgLayout draws, with radius
            // 25; an exception during setup leaves the screen without blur.
            BlurView blurringView = new BlurView(getHostActivity());
            blurContainer.addView(blurringView);

            blurringView.setupWith(bgLayout)
                    .setBlurAlgorithm(blurAlgorithm)
                    .setBlurRadius(25f);
        } catch (Exception e) {
            destroyedFlag = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
        if (binder != null) {
            // Removes the listener added in onResume so the service stops calling back into this
            // fragment.
            binder.removeListener(playerServiceCallback);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paired with the unregister in onDestroy. EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);

        // A downward fling acts like the shrink button.
        playerLayout.setOnFlingDownListener(flingDownListener);

        toolbar = playerLayout.toolbar;
        toolbar.setTitle("");
        setToolbar(toolbar);

        blurContainer = playerLayout.blurContainer;

        shrinkButton = playerLayout.findViewById(R.id.player_shrink);
        titleView = playerLayout.findViewById(R.id.title);
        singerView = playerLayout.findViewById(R.id.singer);
        youtubeGroup = playerLayout.findViewById(R.id.youtube_group);

        bgLayout = playerLayout.findViewById(R.id.bg_layout);
        backgroundImage = playerLayout.findViewById(R.id.background);
        screenContainer = playerLayout.findViewById(R.id.player_screen_container);
        screenContainer.setOnClickListener(screenClickListener);
        youtubeGroup.setOnClickListener(youtubeClickListener);

        seekBar = playerLayout.findViewById(R.id.seek_bar);
        // The bar works in per-mille: updateProgress scales position/duration to 0..1000, and
        // ProgressListener scales progress back to ms.
        seekBar.setMax(1000);

        seekBar.getProgressDrawable().setColorFilter(getResources().
                getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);


        // SeekBar.getThumb exists only from API 16 on, so the thumb is tinted only there; the
        // progress drawable is tinted on every version.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            int color = ContextCompat.getColor(getHostActivity(), R.color.colorWhite);
            seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        seekBar.setOnSeekBarChangeListener(new ProgressListener());

        curPosView = playerLayout.findViewById(R.id.cur_pos);
        durationView = playerLayout.findViewById(R.id.duration);

        playPauseButton = playerLayout.findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(playPauseClickListener);

        preButton = playerLayout.findViewById(R.id.pre);
        preButton.setOnClickListener(preClickListener);

        nextButton = playerLayout.findViewById(R.id.next);
        nextButton.setOnClickListener(nextClickListener);

        playTypeButton = playerLayout.findViewById(R.id.music_status);
        // Shows the stored playback mode before any click.
        updatePlayTypeIcon();

        favoriteButton = playerLayout.findViewById(R.id.favorite);

        shrinkButton.setOnClickListener(shrinkClickListener);
        playTypeButton.setOnClickListener(playTypeClickListener);
        favoriteButton.setOnClickListener(favoriteClickListener);

        currentSong = PlaylistManager.getCurrentSong();
        if (currentSong != null) {
            updateSongInfo();
        }

        // Each size change reports the layout's new measured height to AppSession.
        playerLayout.setOnSizeChangedListener(new BaseLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged() {
                AppSession.updateHeight(getHostActivity(), playerLayout.getMeasuredHeight());
            }
        });

        currentSong = PlaylistManager.getCurrentSong();
        if (currentSong != null) {
            updateSongInfo();
        }

        // Runs last, after blurContainer and bgLayout have been looked up.
        setupBlurBackground();
    }

    /**
     * A tap on the screen image takes the same path as the play/pause button.
     */
    private View.OnClickListener screenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playPauseButton.performClick();
        }
    };

    private YoutubeClickListener youtubeClickListener = new YoutubeClickListener();

    private class YoutubeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Acts only when a service is bound and a song is current: it pauses playback, posts a
            // YoutubeWebViewEvent for the song's youtubeId and closes the large player.
            PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
            if (binder != null) {
                SongDetail song = binder.getCurrentSong();
                if (song != null) {
                    binder.pause();

                    String url = String.format("https://m.youtube.com/watch?v=%s",
                            song.youtubeId);
                    EventBus.getDefault().post(new YoutubeWebViewEvent(url));
                    interceptBackPress();
                }
            }
        }
    }

    private LargeControllerLayout.OnFlingDownListener flingDownListener = new LargeControllerLayout.OnFlingDownListener() {
        @Override
        public void onFlingDown() {
            shrinkButton.performClick();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyWindowChanged(WindowSmallEvent event) {
        // ThreadMode.MAIN delivers this on the UI thread, whatever thread posted the
        // WindowSmallEvent.
        AppSession.hide();
    }

    @Override
    public void onDestroy() {
        // Set before unregistering, so cover loads that complete from here on are dropped.
        destroyedFlag = true;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // check if the song is already favorite
            SongDetail song = PlaylistManager.getCurrentSong();
            // The icon is not changed here; favoriteObserver redraws it when the repository change
            // reaches the observed LiveData.
            if (song != null) {
                // A row for this id in favoriteSongDao means the song is already a favorite, so the
                // click toggles it off; otherwise the click adds it.
                int count = MusicDatabase.getInstance(getHostActivity())
                        .favoriteSongDao().countById(song.id);
                if (count > 0) {
                    FavoriteRepository.removeFavoriteSongById(getHostActivity(), song.id);
                } else {
                    FavoriteRepository.addFavoriteSong(song.toFavoriteSong());
                }
            }
        }
    };

    private View.OnClickListener playTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cycles the mode 0, 1, 2 and back to 0, so mode 2 gives (2+1)%3 = 0. The icon is
            // redrawn right away from the saved value.
            int playType = (playerPreference.getPlaybackMode() + 1) % 3;
            playerPreference.setPlaybackMode(playType);
            updatePlayTypeIcon();
        }
    };

    private void updatePlayTypeIcon() {
        // Modes 0, 1 and 2 map to the circle, single and random icons; any other value leaves the
        // current icon.
        switch (playerPreference.getPlaybackMode()) {
            case 0:
                playTypeButton.setImageResource(R.drawable.ic_large_controller_play_type_circle);
                break;
            case 1:
                playTypeButton.setImageResource(R.drawable.ic_large_controller_play_type_single);
                break;
            case 2:
                playTypeButton.setImageResource(R.drawable.ic_large_controller_play_type_random);
                break;
            default:
                break;
        }
    }

    private void bindFavorite() {
        // Needs playerState to be set. It is called from onResume after addListener and from each
        // state change. Old observers are removed before the new song is observed, so an earlier
        // song's favorite status cannot overwrite the icon; an unchanged id keeps the current
        // subscription.
        currentSong = playerState.song;
        if (currentSong != null) {
            if (currentSong.id != lastSongId) {
                if (favoriteLiveData != null) {
                    favoriteLiveData.removeObservers(this);
                }
                favoriteLiveData = FavoriteRepository.observeFavoriteSong(currentSong.id);
                favoriteLiveData.observe(this, favoriteObserver);
                lastSongId = currentSong.id;
            }
        }
    }

    private Observer<FavoriteSong> favoriteObserver =
            new Observer<FavoriteSong>() {
                @Override
                public void onChanged(FavoriteSong favoriteSong) {
                    // A null value means the song has no favorite row, so the unfavorited icon is
                    // shown.
                    if (favoriteSong == null) {
                        favoriteButton.
                                setImageResource(R.drawable.ic_large_controller_unfavorited);
                    } else {
                        favoriteButton.
                                setImageResource(R.drawable.ic_large_controller_favorited);
                    }
                }
            };

    private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When AppSession is not active, the tap shows it with the player's measured height
            // instead of changing playback.
            if (AppSession.isActive()) {
                togglePlayPause();
            } else {
                AppSession.show(getHostActivity(),
                        true, true, playerLayout.getMeasuredHeight());
            }
        }
    };

    private void togglePlayPause() {
        // Does nothing until a PlayerState has arrived from the service; afterwards
        // refreshControls redraws song info and progress.
        if (playerState != null) {
            PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
            if (binder != null) {
                // Mode 4 resumes. Mode 2, the mode that shows the pause icon,
                // pauses. Any other mode starts playback.
                if (binder.getPlayState() == 4) {
                    binder.resume();
                } else if (binder.getPlayState() == 2) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
                refreshControls();
            }
        }
    }

    private View.OnClickListener preClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
            if (binder != null) {
                binder.playPrevious();
            }
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
            if (binder != null) {
                binder.playNext();
            }
        }
    };

    private void pausePlayback() {
        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
        // Re-reads the play state and pauses only in state 2.
        if (binder != null && binder.getPlayState() == 2) {
            binder.pause();
        }
    }

    private void startPlayback() {
        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
        // Resumes in any state other than 2.
        if (binder != null && binder.getPlayState() != 2) {
            binder.resume();
        }
    }

    private ImageLoader.LoadCallback coverCallback = new ImageLoader.LoadCallback() {

        // Last URL blurred into the background. refreshControls reloads the cover on every state
        // change, and a repeat of the same URL is skipped.
        private String loadedUrl;

        @Override
        public void onLoaded(String url, Bitmap resource) {
            if (destroyedFlag) {
                return;
            }
            if (resource != null) {
                if (!TextUtils.isEmpty(url) &&
                        (loadedUrl == null || !loadedUrl.equals(url))) {
                    loadedUrl = url;
                    Blurry.with(getHostActivity()).
                            from(resource).
                            into(backgroundImage);
                }
            }
        }
    };

    private void updateSongInfo() {
        if (currentSong != null) {
            // Requests the cover through ImageLoader; the bitmap reaches coverCallback, which
            // blurs it into backgroundImage.
            ImageLoader.load(currentSong.image, coverCallback);
            titleView.setText(currentSong.name);
            singerView.setText(currentSong.singerName);
        }
    }

    private void scheduleProgressUpdate() {
        // Posts message 0 with no delay, so the icon redraw and any pending seek happen on the
        // next main-loop turn.
        uiHandler.sendEmptyMessage(0);
    }

    /**
     * Updates the time bar, time text, and buffering state of the view
     */
    private void updateProgress() {
        if (playerState != null) {
            // Posted before the duration check, so the icon and a pending seek are handled even
            // when duration is 0 and the texts and bar stay unchanged.
            scheduleProgressUpdate();

            long position = playerState.position;
            long duration = playerState.duration;

            if (duration > 0) {
                curPosView.setText(formatTime(position));
                durationView.setText(formatTime(duration));

                if (seekBar != null) {
                    if (duration > 0) {
                        // Computed in long, then cast: position 50000 of duration 200000 gives
                        // 1000*50000/200000 = 250.
                        seekBar.setProgress((int) (1000L * position / duration));
                    }
                    int percent = playerState.bufferPercent;
                    // Buffer percent goes onto the same 0..1000 scale: 40 becomes 400.
                    seekBar.setSecondaryProgress(percent * 10);
                }
            }
        }
    }

    /**
     * Refreshes the song info, the seek bar and the progress after player state / song are changed
     */
    private void refreshControls() {
        updateSongInfo();
        seekBar.setEnabled(playerState.buffering);
        updateProgress();
    }

    protected void handlePlayerMessage(Message msg) {
        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
        if (binder == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                // State 2 shows the pause icon; every other state shows the play icon.
                if (binder.getPlayState() == 2) {
                    playPauseButton.setImageResource(R.drawable.ic_large_controller_pause);
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_large_controller_play);
                }
                // no break
            case 1:
                // Copies the new position into playerState so the next updateProgress shows it
                // before the service reports, then resets to -1 so the seek is sent once.
                if (pendingSeekPosition >= 0) {
                    binder.seekTo(pendingSeekPosition);
                    playerState.position = pendingSeekPosition;
                    pendingSeekPosition = -1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * A {@link SeekBar.OnSeekBarChangeListener} for this progress bar
     */
    private class ProgressListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Duration captured at touch start, so a duration change during the drag does not rescale
         * the position.
         */
        private long dragDuration;

        private void commitSeek() {
            // When playerState.buffering is true, the seek goes out now as message 1, after any
            // queued message 1 is removed so only one is pending. Otherwise pendingSeekPosition
            // waits for the next message 0 from updateProgress.
            if (pendingSeekPosition >= 0) {
                if (playerState.buffering) {
                    uiHandler.removeMessages(1);
                    uiHandler.sendEmptyMessage(1);
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags set a pending position; setProgress calls from updateProgress leave
            // it unchanged.
            if (fromUser && dragDuration >= 0) {
                // dragDuration holds the duration captured at touch start. For example, 200000 ms
                // at progress 250 gives 50000 ms.
                pendingSeekPosition = (int) (dragDuration * progress * 1.0 / 1000);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            dragDuration = playerState.duration;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            commitSeek();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears all existing items before inflating, so the menu holds only this fragment's
        // items.
        menu.clear();
        inflater.inflate(R.menu.large_controller_option_menu, menu);
    }

    private View.OnClickListener shrinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            interceptBackPress();
        }
    };

    private void showPlaylist() {
        NotificationHelper.showPlaylist(getHostActivity());
    }

    @Override
    public boolean interceptBackPress() {
        // When the playlist is showing, back only closes it; otherwise it hides AppSession and
        // closes the large player, which requires the host to be MainActivity. Always returns
        // true, consuming the press.
        if (NotificationHelper.isPlaylistShowing()) {
            NotificationHelper.hidePlaylist();
        } else {
            AppSession.hide();
            MainActivity activity = castHostActivity(MainActivity.class);
            activity.closeLargePlayer();
        }
        return true;
    }

    private void sendFeedback() {
        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
        if (binder != null) {
            // Feedback opens only when a song is current: it posts a WebViewEvent with the
            // feed_back_url string and closes the large player.
            SongDetail currentSong = binder.getCurrentSong();
            if (currentSong != null) {
                EventBus.getDefault().post(new WebViewEvent(getString(R.string.feed_back_url)));
                interceptBackPress();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.playing_mv:
                showPlaylist();
                break;
            case R.id.error_report:
                sendFeedback();
                break;
            case R.id.action_youtube_play:
                youtubeGroup.performClick();
                break;
            default:
                break;
        }

        // Handled items still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private PlayerService.PlayerListener playerServiceCallback = new PlayerService.PlayerListener() {
        @Override
        public void onStateChanged(PlayerState state) {
            // Called for each state the service pushes; bindFavorite resubscribes only if the song
            // id changed, while refreshControls always redraws.
            playerState = state;
            bindFavorite();
            refreshControls();
        }
    };

    public int getPlayerHeight() {
        // Returns 0 until the layout has been measured.
        return playerLayout.getMeasuredHeight();
    }
}
