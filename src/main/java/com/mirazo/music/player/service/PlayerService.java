/*
 * Runs the music playback task inside a foreground service and puts every control request onto one
 * background handler thread. Requests arrive as start intents carrying an "extra_action" int or
 * through PlayerBinder methods, and both become handler messages. A pending message with the same
 * code is removed before sending, so only the newest of each kind waits. The handler updates the
 * shared playerState and calls the PlaybackTask, which reports back through playerCallback to the
 * client callback, the notification and the listeners. A 500 ms timer copies position and duration
 * from the playback source into the same state.
 */
package com.mirazo.music.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.mirazo.music.app.floatwindow.NotificationHelper;
import com.mirazo.music.app.session.AppSession;
import com.mirazo.music.db.entity.SongDetail;
import com.mirazo.music.preference.FloatWindowPreference;
import com.mirazo.music.player.PlaybackSource;
import com.mirazo.music.player.PlaybackTask;
import com.mirazo.music.player.PlayerCallback;
import com.mirazo.music.player.PlayerException;
import com.mirazo.music.player.PlayerState;
import com.mirazo.music.player.TaskExecutor;
import com.mirazo.music.player.event.PlayerStartEvent;
import com.bravovio.util.ServiceUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlayerService extends Service {
    private static final String TAG = PlayerService.class.getCanonicalName();

    /**
     * Listeners are notified in registration order, and all of them receive the same PlayerState
     * instance, not a copy.
     */
    private List<PlayerListener> listeners = new ArrayList<>();
    private PlayerHandler serviceHandler;

    /**
     * Created lazily by the first non-null start intent; until then onBind returns null.
     */
    private PlayerBinder binder;
    private PlaybackTask player;
    private Looper looper;

    /**
     * Set directly by setPlayerSource on the caller's thread; the progress timer stays idle while
     * it is null.
     */
    private PlaybackSource playbackSource;

    private PlayerCallback callback;
    private PlayerState playerState = new PlayerState();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ServiceUtils.startForeground(this, NotificationHelper.build(this));

        // A dedicated thread keeps playback control off the main thread. All messages, including
        // the runnable posted by setPlayerSource, run on it in send order.
        HandlerThread serviceThread = new HandlerThread("PlayerService");
        serviceThread.start();
        looper = serviceThread.getLooper();
        serviceHandler = new PlayerHandler(looper);
        // Queued first, so the playback task is created before any request that arrives later
        // through an intent or the binder.
        serviceHandler.sendEmptyMessage(0);
    }

    /**
     * With Long.MAX_VALUE milliseconds the countdown lasts roughly 292 million years, so it acts
     * as an endless 500 ms ticker.
     */
    private CountDownTimer progressTimer = new CountDownTimer(Long.MAX_VALUE, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Until a source is set, ticks do nothing and the timer notifies no listeners.
            if (playbackSource != null) {
                playerState.position = playbackSource.getPosition();
                playerState.duration = playbackSource.getDuration();
                notifyListeners();
            }
        }

        @Override
        public void onFinish() {

        }
    };

    private final class PlayerHandler extends Handler {
        PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // 0 creates the playback task; every other request needs it to exist
            if (message.what == 0) {
                // The null check makes repeated 0 messages harmless after the first, including one
                // sent through an intent.
                if (player == null) {
                    player = new PlaybackTask(playerCallback);
                    TaskExecutor.execute(player);

                    progressTimer.start();
                }
            } else {
                if (player != null) {
                    // Codes 7 and 8 clear loading and set playState 1 before asking for the
                    // previous or next song. Codes 3 and 4 set playState 3 before pausing or
                    // stopping, 5 sets loading with playState 2 before resuming, 1 only requests a
                    // reset, and 6 passes the seek position from arg1. These branches change
                    // playerState without notifying listeners, so the change reaches them on the
                    // next timer tick or task callback.
                    switch (message.what) {
                        case 8:
                            playerState.loading = false;
                            playerState.playState = 1;
                            player.requestNext(true);
                            break;
                        case 7:
                            playerState.loading = false;
                            playerState.playState = 1;
                            player.requestPrevious(true);
                            break;
                        case 1:
                            player.requestReset();
                            break;
                        case 3:
                            playerState.loading = false;
                            playerState.playState = 3;
                            player.requestPause();
                            break;
                        case 5:
                            playerState.loading = true;
                            playerState.playState = 2;
                            player.resume();
                            break;
                        case 4:
                            playerState.loading = false;
                            playerState.playState = 3;
                            player.stopTask();
                            break;
                        case 6:
                            player.reportPosition(message.arg1);
                            break;
                        // Sent by onDestroy; once the looper quits, no further messages or posted
                        // runnables are processed on this thread.
                        case 10:
                            progressTimer.cancel();
                            player.cancel(true);
                            looper.quit();
                            break;
                    }

                }
            }
        }
    }

    private void notifyListeners() {
        for (PlayerListener listener : listeners) {
            listener.onStateChanged(playerState);
        }
    }

    /**
     * Receives events from the PlaybackTask and relays each one to the client callback set through
     * the binder. Every method acts only when such a callback is set; with none, the event is
     * dropped, and playerState, the notification and the listeners are left unchanged.
     */
    private PlayerCallback playerCallback = new PlayerCallback() {
        @Override
        public void onPlayerReset() {
            if (callback != null) {
                callback.onPlayerReset();
            }
        }

        @Override
        public void onSeekTo(int position) {
            if (callback != null) {
                callback.onSeekTo(position);
                notifyListeners();
            }
        }

        @Override
        public void onError(PlayerException exception) {
            if (callback != null) {
                callback.onError(exception);
                // Errors clear loading so that a failed request does not leave the state marked as
                // loading.
                playerState.loading = false;
                notifyListeners();
            }
        }

        @Override
        public void onSeekEnabledChanged(boolean enabled) {
            if (callback != null) {
                callback.onSeekEnabledChanged(enabled);
            }
        }

        @Override
        public void onNoPreviousSong() {
            if (callback != null) {
                callback.onNoPreviousSong();
            }
        }

        @Override
        public void onSongChanged(SongDetail song) {
            if (callback != null) {
                callback.onSongChanged(song);
                NotificationHelper.refreshNotification();
                // A new song restarts progress at position 0 and duration 0 with buffering set,
                // until the timer reads real values from the playback source.
                playerState.song = song;
                playerState.buffering = true;
                playerState.position = 0;
                playerState.duration = 0;
                playerState.loading = false;
                notifyListeners();
            }
        }

        @Override
        public void onPaused() {
            if (callback != null) {
                callback.onPaused();
                NotificationHelper.refreshNotification();
            }
        }

        @Override
        public void onTaskEnded() {
            if (callback != null) {
                callback.onTaskEnded();
            }
        }

        @Override
        public void onLoadingStarted() {
            if (callback != null) {
                callback.onLoadingStarted();
                NotificationHelper.refreshNotification();
                playerState.loading = true;
                notifyListeners();
            }
        }

        @Override
        public void onNoNextSong() {
            if (callback != null) {
                callback.onNoNextSong();
                playerState.loading = false;
                notifyListeners();
            }
        }

        @Override
        public void onStateUpdated() {
            if (callback != null) {
                callback.onStateUpdated();
                notifyListeners();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent, which is
        // ignored here.
        if (intent != null) {
            if (binder == null) {
                binder = new PlayerBinder();
            }

            // A missing extra gives -1, which matches no handler case and so does nothing.
            int action = intent.getIntExtra("extra_action", -1);
            Message serviceMessage = serviceHandler.obtainMessage(action);
            serviceMessage.obj = intent.getExtras();
            // Removing a still-pending message with the same code first makes repeated intents
            // collapse into the newest one.
            serviceHandler.removeMessages(action);
            serviceHandler.sendMessage(serviceMessage);
        }
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued instead of run directly, so requests already in the queue are handled before the
        // timer, task and looper are shut down.
        serviceHandler.sendEmptyMessage(10);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Only the foreground helper is called here; the handler thread and the playback task keep
        // running.
        ServiceUtils.stopForeground(this);
    }

    /**
     * Implemented by clients that want playerState pushed to them on each timer tick and each task
     * callback.
     */
    public interface PlayerListener {
        void onStateChanged(PlayerState state);
    }

    public class PlayerBinder extends Binder {

        /**
         * Adding the same listener twice keeps one entry. The returned state lets the caller
         * render at once without waiting for a tick.
         */
        public PlayerState addListener(PlayerListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }

            return playerState;
        }

        public void removeListener(PlayerListener listener) {
            listeners.remove(listener);
        }

        public int getPlayState() {
            return playerState.playState;
        }

        /**
         * Keeps loading in step with the resume branch: setPlayState(2) sets loading, and any
         * other value, such as 3, clears it.
         */
        public void setPlayState(int playState) {
            playerState.playState = playState;
            playerState.loading = playState == 2;
        }

        public SongDetail getCurrentSong() {
            return player == null ? null : player.getSong();
        }

        public PlaybackTask getPlayer() {
            return player;
        }

        public void setPlayerSource(final PlaybackSource source) {
            playbackSource = source;
            // on the service thread, after message 0 has created the playback task
            serviceHandler.post(new Runnable() {
                @Override
                public void run() {
                    player.setPlaybackSource(source);
                }
            });
        }

        public void setCallback(PlayerCallback callback) {
            PlayerService.this.callback = callback;
        }

        public boolean isPlaying() {
            return player.isPlayerReady();
        }

        /**
         * Does nothing while the float window preference is enabled. Otherwise it stops the
         * ticker, drops every listener, unbinds the shared helper and asks the task for a float
         * reset.
         */
        public void release() {
            if (!FloatWindowPreference.getInstance().isFloatWindowEnabled()) {
                if (progressTimer != null) {
                    progressTimer.cancel();
                }

                if (listeners != null) {
                    listeners.clear();
                }

                PlayerServiceHelper.unbind();
                ServiceUtils.stopForeground(PlayerService.this);

                if (player != null) {
                    player.requestFloatReset();
                }
            }

        }

        /**
         * Makes the same task request as release, but leaves the timer, the listeners and the
         * binding alone.
         */
        public void stop() {
            if (player != null) {
                player.requestFloatReset();
            }
        }

        /**
         * A logged-out user gets a PlayerStartEvent on the default bus instead of message 1, and
         * playback is not touched.
         */
        public void playOrLogin() {
            if (AppSession.isLoggedIn()) {
                serviceHandler.removeMessages(1);
                serviceHandler.sendEmptyMessage(1);
            } else {
                EventBus.getDefault().post(new PlayerStartEvent());
            }
        }

        public void resume() {
            serviceHandler.removeMessages(5);
            serviceHandler.sendEmptyMessage(5);
        }

        public void pause() {
            serviceHandler.removeMessages(3);
            serviceHandler.sendEmptyMessage(3);
        }

        public void playPrevious() {
            serviceHandler.removeMessages(7);
            serviceHandler.sendEmptyMessage(7);
        }

        /**
         * Only the latest pending seek survives: seekTo(1000) followed by seekTo(5000) before the
         * handler runs reports only 5000 to the task.
         */
        public void seekTo(int milliseconds) {
            serviceHandler.removeMessages(6);
            Message serviceMessage = serviceHandler.obtainMessage(6);
            serviceMessage.arg1 = milliseconds;
            serviceHandler.sendMessage(serviceMessage);
        }

        public void playNext() {
            serviceHandler.removeMessages(8);
            serviceHandler.sendEmptyMessage(8);
        }
    }
}
