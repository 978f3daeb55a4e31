/*
 * A small playback bar that shows the current song's title and picture and a play/pause button,
 * kept in step with the player service. The service binder is fetched from PlayerServiceHelper on
 * each action rather than stored. serviceCallback receives state changes, stores the song and
 * posts message 0 to a main-looper handler that redraws the button. Tapping the picture forwards
 * to the container, whose tap posts WindowBigEvent. Tapping play posts PlayerStartEvent when
 * nobody is logged in and toggles playback otherwise. The listener is added in onAttach and again
 * in onActivityCreated, and removed in onDestroy.
 */
package com.mirazo.music.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirazo.music.BaseFragment;
import com.mirazo.music.R;
import com.mirazo.music.app.session.AppSession;
import com.mirazo.music.db.entity.SongDetail;
import com.mirazo.music.player.event.PlayerStartEvent;
import com.mirazo.music.player.event.WindowBigEvent;
import com.mirazo.music.player.service.PlayerService;
import com.mirazo.music.player.service.PlayerServiceHelper;
import com.mirazo.music.player2.PlaylistManager;
import com.bravovio.image.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class LittleControllerFragment extends BaseFragment {
    public static final String TAG = LittleControllerFragment.class.getCanonicalName();

    private ImageView playButton;

    private TextView titleView;

    /**
     * Song last reported by the service, or taken from PlaylistManager when the service reported
     * none; it feeds the title and picture.
     */
    private SongDetail song;

    private PlayerState playerState;

    /**
     * The whole bar; a tap on it or on the picture opens the big player.
     */
    private RelativeLayout container;

    private ImageView youtubeIcon;

    /**
     * The fragment of the class named name, e.g. TAG.
     */
    public static Fragment newInstance(Context context, String name) {
        return Fragment.instantiate(context, name);
    }

    /**
     * Button icon updates go through this handler so they run on the main thread, whatever thread
     * asks for them.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            updateButtonIcon(msg);
        }
    };

    /**
     * Lets the picture act like the bar itself: performClick runs openPlayerClick on the
     * container.
     */
    private OnClickListener iconClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            container.performClick();
        }
    };

    private OnClickListener openPlayerClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            EventBus.getDefault().post(new WindowBigEvent());
        }
    };

    /**
     * When logged out, a tap only posts PlayerStartEvent and never touches the binder.
     */
    private OnClickListener playClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!AppSession.isLoggedIn()) {
                EventBus.getDefault().post(new PlayerStartEvent());
            } else {
                togglePlayback();
            }
        }
    };

    /**
     * Play state 4 resumes, state 2 pauses and any other state resumes. Nothing happens until
     * onAttach has set playerState.
     */
    private void togglePlayback() {
        if (null != playerState) {
            PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();

            if (binder != null) {
                // State 4 goes straight to binder.resume. Any state other than 2 and 4 ends in
                // resumePlayback, which reads the state again before resuming. For example, state
                // 3 resumes and state 2 pauses.
                if (binder.getPlayState() == 4) {
                    binder.resume();
                } else if (binder.getPlayState() == 2) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }

                // The icon is redrawn right away through the handler, even if no state change is
                // reported afterwards.
                requestButtonUpdate();
            }
        }
    }

    /**
     * Reads the play state again so pause is sent only while it is 2.
     */
    private void pausePlayback() {
        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();

        if (binder == null) {
            return;
        }

        if (binder.getPlayState() == 2) {
            binder.pause();
        }
    }

    private void resumePlayback() {
        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();

        if (binder == null) {
            return;
        }

        // Mirrors the guard in pausePlayback: resume is never sent while the state is already 2.
        if (binder.getPlayState() != 2) {
            binder.resume();
        }
    }

    private PlayerService.PlayerListener serviceCallback = new PlayerService.PlayerListener() {

        @Override
        public void onStateChanged(PlayerState state) {
            // The song from each state change replaces the stored one, even when it is null;
            // updateTitle then falls back to the playlist.
            LittleControllerFragment.this.song = state.song;
            requestButtonUpdate();
            updateTitle();
        }
    };

    private void requestButtonUpdate() {
        handler.sendEmptyMessage(0);
    }

    private void updateTitle() {
        // With no song from the service, the playlist is loaded and its current song shown
        // instead. If that is also null, the title and picture are left unchanged.
        if (null == song) {
            PlaylistManager.load();
            song = PlaylistManager.getCurrentSong();
        }

        if (null != song) {
            // The views are null before onCreateView, which runs after onAttach may already have
            // called this.
            if (titleView != null) {
                titleView.setText(song.name);
            }
            if (youtubeIcon != null) {
                ImageLoader.load(song.image, youtubeIcon, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout parameters are not applied against any
        // parent view.
        View layout = inflater.inflate(R.layout.fragment_little_controller, null);

        this.container = (RelativeLayout) layout.findViewById(R.id.little_controller_container);

        playButton = (ImageView) layout.findViewById(R.id.btn_controller_play);
        titleView = (TextView) layout.findViewById(R.id.title);
        youtubeIcon = (ImageView) layout.findViewById(R.id.youtube_container);
        youtubeIcon.setOnClickListener(iconClick);
        this.container.setOnClickListener(openPlayerClick);
        playButton.setOnClickListener(playClick);

        return layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
        if (binder != null) {
            // playerState is assigned only here; if no binder exists at attach time it stays null
            // and toggling does nothing.
            playerState = binder.addListener(serviceCallback);

            // If the playlist's current song and the service's song differ by id, playOrLogin is
            // called instead of updating the title. If either of them is null, the title is simply
            // updated.
            SongDetail current = PlaylistManager.getCurrentSong();
            song = playerState.song;

            if (null != current && null != song && song.id != current.id) {
                binder.playOrLogin();
            } else {
                updateTitle();
            }
        }
    }

    /**
     * Only message 0 is handled; the icon follows whether the play state is 2.
     */
    protected void updateButtonIcon(Message msg) {
        switch (msg.what) {
            case 0:
                PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
                if (binder != null) {
                    if (binder.getPlayState() == 2) {
                        playButton.setImageResource(R.drawable.ic_little_controller_pause);
                    } else {
                        playButton.setImageResource(R.drawable.ic_little_controller_play);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The return value is ignored here, so playerState is not refreshed by this second add.
        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
        if (binder != null) {
            binder.addListener(serviceCallback);
        }

        // Runs after onCreateView, so the title and picture views exist by now.
        updateTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // The listener is removed only if a binder is still available at destroy time.
        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
        if (binder != null) {
            binder.removeListener(serviceCallback);
        }
    }
}
