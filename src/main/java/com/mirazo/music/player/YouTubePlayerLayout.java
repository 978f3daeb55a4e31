/*
 * A YouTube player view that carries out playback for the player service. On construction it
 * fetches the service's playback task and registers playerListener, through which the service asks
 * it to play, pause, seek, switch songs or release. Player events go back to the binder as play
 * states: 1 on buffering start, 2 on rendering start, buffering end or play, 3 after pause, 4 on
 * completion and -1 on error. Once the player is ready, the view takes audio focus and hands the
 * service a PlaybackSource. While attached, it pauses and resumes on EventBus screen and app
 * status events. Detaching gives up focus, asks for a pause and releases the player.
 */
package com.mirazo.music.player;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.OrientationEventListener;

import com.mirazo.music.db.entity.SongDetail;
import com.mirazo.music.player.event.AppStatusEvent;
import com.mirazo.music.player.event.ScreenStatusEvent;
import com.mirazo.music.player.service.PlayerService;
import com.mirazo.music.player.service.PlayerServiceHelper;
import com.mirazo.music.preference.FloatWindowPreference;
import com.mirazo.youtube.player.PlayerListeners;
import com.mirazo.youtube.player.YouTubePlayerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YouTubePlayerLayout extends YouTubePlayerView implements AudioManager.OnAudioFocusChangeListener,
        PlayerListeners.CompletionListener, PlayerListeners.ErrorListener,
        PlayerListeners.InfoListener, PlayerListeners.PreparedListener {
    public static final String TAG = YouTubePlayerLayout.class.getCanonicalName();
    private AudioManager audioManager;
    private OrientationListener orientationListener;
    /**
     * Set true just before playbackTask.onPrepared. It is cleared on a song change or through
     * playbackSource.resetLoading, and the service reads it through isLoading.
     */
    private boolean loading;
    private KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Null until bindPlayer finds a binder; every callback that uses it checks for null first.
     */
    private PlaybackTask playbackTask;
    /**
     * Used to run release on the main thread, whatever thread the request comes from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept from screen status 1 to status 2, so resuming only follows a pause of audio that was
     * playing.
     */
    private boolean wasPlaying = false;

    /**
     * Updated by OrientationListener; starts as landscape.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    public YouTubePlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Binding in both constructors means the view binds as soon as it exists, provided the
        // service binder already exists.
        bindPlayer();
    }

    public YouTubePlayerLayout(Context context) {
        super(context);
        bindPlayer();
    }

    @Override
    public void onLoadError() {

    }

    /**
     * Returns before touching the binder when no player is bound, so the service's play state is
     * not updated either. State 2 also sets status 1, and state 4 requests the next song.
     */
    private void notifyState(int state) {
        if (null == playbackTask) {
            return;
        }

        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
        if (binder != null) {
            binder.setPlayState(state);
        }
        switch (state) {
            case 2:
                setStatus(1);
                break;
            case 4:
                playbackTask.requestNextOnCompletion();
                break;
        }
    }

    /**
     * The error code is not passed on; every error sets play state -1.
     */
    private void notifyError(int error) {
        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
        if (binder != null) {
            binder.setPlayState(-1);
        }
    }

    private KeyguardManager.KeyguardLock getKeyguardLock() {
        if (keyguardLock == null) {
            try {
                KeyguardManager keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
                keyguardLock = keyguardManager.newKeyguardLock("SCService");
            } catch (Exception e) {
                keyguardLock = null;
            }
        }

        return keyguardLock;
    }

    /**
     * Binds at most once. If the service binder is absent at construction, playbackTask stays null
     * and playerListener is never registered, since nothing else calls this method.
     */
    private synchronized void bindPlayer() {
        if (playbackTask == null) {
            PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
            if (binder != null) {
                playbackTask = binder.getPlayer();

                binder.setCallback(playerListener);
            }
        }
    }

    /**
     * Requests from the service arrive here and are carried out on this view.
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onReleased() {

        }

        @Override
        public void onNoPreviousSong() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onPauseRequested() {
            pause();
            // The pause is reported as play state 3 only after pause() has been called.
            notifyState(3);
        }

        @Override
        public void onPlayRequested() {
            // If the player is not ready, play is not attempted and reset() is called instead.
            if (isReady()) {
                play();
                notifyState(2);
            } else {
                reset();
            }
        }

        @Override
        public void onRetryRequested() {
            // A retry resets only when the player status is 2; otherwise nothing happens.
            if (getPlayerStatus() == 2) {
                reset();
            }
        }

        @Override
        public void onSeekRequested(int pos) {
            seekTo(pos);
        }

        @Override
        public void onSongChanged(SongDetail song) {
            // A song without a youtubeId is ignored, and the current video stays as it is.
            if (null == song || TextUtils.isEmpty(song.youtubeId)) {
                return;
            }

            // Clears loading and sets status 1 before pausing and loading the new id, so
            // onPrepared for the new video sets loading again.
            loading = false;
            setStatus(1);
            pauseIfPlaying();
            setYoutubeId(song.youtubeId);
        }

        @Override
        public void onSeekEnabled(boolean enabled) {

        }

        @Override
        public void onReleaseRequested() {
            // Posted to the main looper, so release runs on the UI thread whatever thread asks for
            // it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    release();
                }
            });
        }

        @Override
        public void onPlayerError(PlayerException error) {
            // A null error is dropped without changing the play state.
            if (error != null) {
                notifyError(error.getErrorCode());
            }
        }
    };

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    @Override
    public boolean onInfo(PlayerListeners mp, int what, int extra) {

        // Rendering start and buffering end report play state 2, and buffering start reports 1.
        // Other info codes change nothing, and false is returned in every case.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                notifyState(2);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                notifyState(1);
                break;
        }
        return false;
    }

    @Override
    public void onPlayerReady() {
        setOnPreparedListener(this);
        setOnErrorListener(this);
        setOnInfoListener(this);
        setOnCompletionListener(this);

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        orientationListener = new OrientationListener(getContext());

        // set player observer
        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
        if (binder != null) {
            // From here on, the service reads position, duration and loading through
            // playbackSource.
            binder.setPlayerSource(playbackSource);
        }
    }

    /**
     * Adapter that lets the service read this view's position, duration and loading flag without
     * using the view type.
     */
    private PlaybackSource playbackSource = new PlaybackSource() {

        @Override
        public int getPosition() {
            return getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return YouTubePlayerLayout.this.getDuration();
        }

        @Override
        public boolean isLoading() {
            return loading;
        }

        @Override
        public void resetLoading() {
            loading = false;
        }
    };

    @Override
    public void onCompletion(PlayerListeners mp) {
        // Completion is play state 4, which notifyState turns into a next-song request when a task
        // is bound.
        notifyState(4);
    }

    @Override
    public void onPrepared(PlayerListeners mp) {
        if (playbackTask != null) {
            // Set before onPrepared so the source already reports loading while it runs.
            loading = true;
            playbackTask.onPrepared();
        }
    }

    @Override
    public boolean onError(PlayerListeners mp, int what, int extra) {
        // Status 3 is set and the position read before pausing, so handleError gets the position
        // where the error happened.
        setStatus(3);
        int position = getCurrentPosition();
        pauseIfPlaying();
        if (playbackTask != null) {
            playbackTask.handleError(what, position);
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppScreenStatusChanged(ScreenStatusEvent event) {
        switch (event.status) {
            case 1:
                //暂停
                PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
                if (binder != null) {
                    // Records whether the play state was 2 before status 1 so that status 2
                    // resumes only when it was.
                    wasPlaying = binder.getPlayState() == 2;
                    binder.pause();
                }
                break;
            case 2:
                //恢复播放
                PlayerService.PlayerBinder binder1 = PlayerServiceHelper.getBinder();
                // Status 2 resumes only if audio was playing at the last status 1. A status 2 with
                // no earlier status 1 does nothing, because wasPlaying starts false.
                if (binder1 != null && wasPlaying) {
                    binder1.resume();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppStatusChanged(AppStatusEvent event) {
        // Status 0 pauses the task and status 1 resumes it, but only while the floating window is
        // disabled; with it enabled, neither status changes playback.
        switch (event.status) {
            case 0:
                if (!FloatWindowPreference.getInstance().isFloatWindowEnabled() && playbackTask != null) {
                    playbackTask.requestPause();
                }
                break;
            case 1:
                if (!FloatWindowPreference.getInstance().isFloatWindowEnabled() && playbackTask != null) {
                    playbackTask.resume();
                }
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so status events reach the view only while it is
        // attached to a window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // audioManager is null if onPlayerReady never ran.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        if (playbackTask != null) {
            // The task is asked to pause before release() tears the player down.
            playbackTask.requestPause();
        }
        release();
    }

    /**
     * Maps device rotation to a landscape orientation. For example, 270 degrees gives landscape,
     * 90 gives reverse landscape, and 0 leaves the last value in place.
     */
    private class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int deg) {
            if (deg == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }

            if (deg > 240 && deg < 300) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (deg > 60 && deg < 120) {
                // REVERSE_LANDSCAPE exists from Gingerbread on, so older versions keep the
                // previous value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            }
        }
    }
}
