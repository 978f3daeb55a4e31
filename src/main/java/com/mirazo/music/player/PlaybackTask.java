/*
 * Runs song playback as a state machine on the AsyncTask worker thread. runPlaybackLoop steps from
 * reset, to waiting for a playback source, to loading the playlist's current song, to waiting for
 * the player, to waiting for the source to report loading, and then to playing. It blocks on a
 * static lock between steps. Other threads move it forward by changing fields under that lock and
 * calling notify, either directly or through codes posted to a PlayerHandler on a looper thread
 * that state 0 starts. Results return as publishProgress codes, which handleProgressUpdate turns
 * into PlayerCallback calls on the UI thread.
 */
package com.mirazo.music.player;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mirazo.music.app.history.data.HistoryRepository;
import com.mirazo.music.db.entity.SongDetail;
import com.mirazo.music.db.entity.SongRecord;
import com.mirazo.music.player2.PlaylistManager;

import java.lang.ref.WeakReference;

public class PlaybackTask extends AsyncTask
{
    private static final String CLASS_NAME = PlaybackTask.class.getCanonicalName();
    /**
     * Progress codes, sent as the first array element of publishProgress and dispatched in
     * handleProgressUpdate; they are separate from the what codes PlayerHandler switches on.
     */
    private static final int MESSAGE_ON_AD_TASK_START = 0;
    private static final int MESSAGE_ON_SEEK_ENABLE_UPDATE = 4;
    private static final int MESSAGE_ON_SONG_PICKED = 8;
    private static final int MESSAGE_ON_ERROR = 9;
    private static final int MESSAGE_ON_START = 10;
    private static final int MESSAGE_ON_PAUSE = 11;
    private static final int MESSAGE_ON_VIDEO_NO_PRE = 17;
    private static final int MESSAGE_ON_VIDEO_NO_NEXT = 18;
    private static final int MESSAGE_ON_SEEK = 19;
    private static final int MESSAGE_ON_NOTIFY_MEDIA_PLAYER = 20;
    private static final String[] messageNames = {
    		"MESSAGE_ON_AD_TASK_START", 
    		"MESSAGE_ON_VIDEO_INFO_PREPARED",
    		"MESSAGE_ON_DOWNLOAD_INFO_PREPARED", 
    		"MESSAGE_ON_DOWNLOAD_UPDATE", 
    		"MESSAGE_ON_SEEK_ENABLE_UPDATE", 
    		"MESSAGE_ON_SITES_PREPARED", 
    		"MESSAGE_ON_SITE_PICKED", 
    		"MESSAGE_ON_GEN_CONCAT", 
    		"MESSAGE_ON_SEGMENT_PICKED", 
    		"MESSAGE_ON_ERROR", 
    		"MESSAGE_ON_START", 
    		"MESSAGE_ON_PAUSE", 
    		"MESSAGE_ON_NETWORK_ERROR", 
    		"MESSAGE_ON_VIDEO_INFO_UPDATE", 
    		"MESSAGE_ON_VIDEO_EPISODE_LOCKED", 
    		"MESSAGE_ON_SHOW_VIDEO_TYR_END", 
    		"MESSAGE_ON_HIDDEN_VIDEO_TYR_END", 
    		"MESSAGE_ON_VIDEO_NO_PRE", 
    		"MESSAGE_ON_VIDEO_NO_NEXT", 
    		"MESSAGE_ON_SEEK",
    		"MESSAGE_ON_NOTIFY_MEDIA_PLAYER" 
    };
    private static final String[] siteLoadingStates = {
    	    "SITE_LOADING_START", 
            "SITE_LOADING_SING_INFO", 
            "SITE_LOADING_WAITING_MEDIA_PLAYER", 
            "SITE_LOADING_PLAY_URL", 
            "SITE_LOADING_CHECK_CORRECT_PLAYED",
            "SITE_LOADING_SITE_PREPARE_FINISHED" 
    };
    /**
     * Set by handleError and cleared by the UI thread when it handles MESSAGE_ON_ERROR; while it
     * is non-null, every loop pass counts another error.
     */
    private PlayerException error;
    private final PlayerCallback listener;
    private PlaybackSource playbackSource;
    private PlayerHandler handler;
    /**
     * Loop step 0 to 5; it starts at 0, so the first pass resets and starts the message loop
     * thread.
     */
    private int state;
    /**
     * Static, so every PlaybackTask instance waits and notifies on this one monitor.
     */
    private static final Object lock = new Object();
    private static final int STATE_PICK_SONG = 1;
    private static final int STATE_WAIT_SOURCE = 2;
    private static final int STATE_WAIT_PLAYER = 3;
    private static final int STATE_PREPARE_PLAYER = 4;
    /**
     * Lets a completion ask for the next song only once per loaded song; resetState and state 3
     * clear it.
     */
    private boolean nextRequested = false;
    private boolean cancelled = false;
    /**
     * Set each time the loop publishes MESSAGE_ON_START from state 5; MESSAGE_ON_START clears it
     * as it reports the play.
     */
    private boolean recordPending = false;
    /**
     * True after resetPlayer and false after resetFloatPlayer; state 3 does not move on while it
     * is false.
     */
    private boolean playerReady = false;

    private int errorCount = 0;
    private int retryCount;
    private SongRecord record;
    private SongDetail song;
    /**
     * Written from outside; handleError compares them to ignore errors near the end of the track.
     */
    public long currentPosition, duration;

    /**
     * Holds the task weakly so queued messages do not keep it reachable; once it is collected,
     * messages are dropped.
     */
    private static class PlayerHandler extends Handler
    {
        private WeakReference<PlaybackTask> taskRef;

        PlayerHandler(PlaybackTask task)
        {
            this.taskRef = new WeakReference(task);
        }

        public void handleMessage(Message msg)
        {
            PlaybackTask task = this.taskRef.get();
            if (task == null)
                return;
            // Senders: requestReset sends 0, requestFloatReset 1, requestPause 7, requestPrevious
            // 8 or 10, requestNext 9 or 11, requestNextOnCompletion 12, and the end of
            // runPlaybackLoop 15.
            switch (msg.what) {
              case 3:
                task.pickSong(msg.arg1);
                break;
              case 7:
                task.publishPause(msg.arg1);
                break;
              case 0:
            	  task.resetPlayer();
                break;
              case 1:
            	  task.resetFloatPlayer();
                break;
              case 12:
            	  task.playNextOnCompletion();
                break;                  
              case 8:
            	  task.playPrevious(true);
                break;
              case 11:
            	  task.playNext(false);
                break;
              case 9:
            	  task.playNext(true);
                break;
              case 10:
            	  task.playPrevious(false);
                break;
              case 13:
            	  task.onIdle();
                break;
              case 14:
            	  task.onResume();
                break;
              case 15:
            	  task.quitLooper();
                break;
            }
        }
    }

    private class MessageLoopThread extends Thread
    {
        private MessageLoopThread()
      { }

        public void run()
        {
            // The handler is built after Looper.prepare, so it binds to this thread's queue and
            // every handler method runs here; Looper.loop blocks until quitLooper stops it.
            Looper.prepare();
            PlaybackTask.this.handler = new PlaybackTask.PlayerHandler(PlaybackTask.this);

                Looper.loop();
              }
    }

	public PlaybackTask(PlayerCallback listener)
    {
        this.listener = listener;
    }

	/**
	 * saveHistory must run before resetState, which drops the song it records; a call made while
	 * already in state 1 does nothing.
	 */
	private void pickSong(int row) {
	    if (this.state != STATE_PICK_SONG) {
	      saveHistory();
	      synchronized (lock) {
	        resetState();
	        this.state = STATE_PICK_SONG;
	        notifyWaiters("_pickEpisode(int episodeId)");
	      }
	    }
	}
	/**
	 * Any state above 4 counts as not listed; otherwise it returns false when the current state
	 * equals one of the arguments.
	 */
	private boolean isStateNotIn(Integer... state) {
	    if (this.state > 4) {
	      return true;
	    }

	    for (int i = 0; i < state.length; ++i) {
	      if (this.state == state[i].intValue())
	        return false;
	    }
	    return true;
	}

	/**
	 * The argument is not used; only the pause code is published.
	 */
	private void publishPause(int state) {
	    publishProgress(new Integer[] { Integer.valueOf(MESSAGE_ON_PAUSE) });
	}

	/**
	 * Sends at most one request until resetState or state 3 clears nextRequested.
	 */
	public void playNextOnCompletion()
	{
		if (!this.nextRequested) {
			this.nextRequested = true;
			requestNext(false);
		}
	}

	/**
	 * This runs on the message loop thread through code 15, so myLooper is that thread's looper.
	 * Clearing handler lets a later state 0 start a fresh thread, and it makes request methods do
	 * nothing until then.
	 */
	private void quitLooper() {
	    Looper looper = Looper.myLooper();
	    if (looper != null) 
	    	looper.quit();
	    this.handler = null;
	}

	/**
	 * Moves the playlist position and then restarts the loop from state 0, so state 1 loads the
	 * new current song.
	 */
	private void playNext(boolean clickedByUser) {
	    PlaylistManager.playNext(clickedByUser);
	    resetPlayer();
	}
	private void playPrevious(boolean clickedByUser) {
	    PlaylistManager.playPrevious(clickedByUser);
	    resetPlayer();
	}
	
	private void onLoopEnd() {
	}

	/**
	 * Callers must hold lock, as every caller here does, or notify throws
	 * IllegalMonitorStateException. The caller text is ignored, and notify wakes one thread
	 * waiting on the shared lock.
	 */
	private void notifyWaiters(String caller)
	{
		lock.notify();
	}

	private void onResume()
	{
		// Only wakes states below 5; the loop re-checks its current step and waits again if
		// nothing changed.
		if (this.state < 5)
			synchronized (lock){
				notifyWaiters("onResume()");
		}
	}

	private void publishSongPicked()
	{
		publishProgress(new Integer[] { Integer.valueOf(MESSAGE_ON_SONG_PICKED) });
	}

	private void onIdle() {
	}

	/**
	 * Marks the player ready and restarts the loop from state 0, so state 3 passes once a song is
	 * loaded.
	 */
	private void resetPlayer()
	{
		synchronized (lock) {
			this.playerReady = true;
			this.state = 0;
			notifyWaiters("_resetPlayerTask");
		}
	}

   /**
    * Unlike resetPlayer, this leaves playerReady false, so the restarted loop stops at state 3
    * until resetPlayer runs.
    */
   private void resetFloatPlayer() {
	    synchronized (lock) {
	      this.playerReady = false;
	      listener.resetPlayer();
	      this.state = 0;
	      notifyWaiters("_resetFloatWindowPlayer");
	    }
	}

/**
 * Clears per-song data but keeps playbackSource, state and playerReady; the source only has its
 * loading reset.
 */
private void resetState() {
    if (this.playbackSource != null) {
        this.playbackSource.resetLoading();
      }
    this.retryCount = 0;
    this.record = null;
    this.song = null;
    this.errorCount = 0;
    this.currentPosition = 0L;
    this.nextRequested = false;
    this.recordPending = false;
  }

  /**
   * Reuses an existing history record when there is one, so only its timestamp changes; otherwise
   * it copies the song's fields. Does nothing without a song.
   */
  private void saveHistory() {
    if (this.song != null) {
      this.record = HistoryRepository.getHistoryById(this.song.id);
      if (record == null) {
        this.record = new SongRecord();
        this.record.id = this.song.id;
        this.record.image = this.song.image;
        this.record.name = this.song.name;
        this.record.singerId = this.song.singerId;
        this.record.singerName = this.song.singerName;
        this.record.albumId = this.song.albumId;
        this.record.albumName = this.song.albumName;
        this.record.youtubeId = this.song.youtubeId;
        this.record.duration = this.song.duration;
      }
      this.record.timestamp = System.currentTimeMillis();
      // The record stays in the field, so runPlaybackLoop returns the last one saved.
      HistoryRepository.insertHistory(this.record);
    }
  }

  private void saveProgress() {
    saveHistory();
  }

  public SongDetail getSong() {
    return (this.song == null) ? null : this.song;
  }

  // Loading state machine: each step waits on the lock until another thread advances it.
  protected SongRecord runPlaybackLoop(Void... args) {
    // continue jumps to the while test and releases lock before the next pass, so other threads
    // can change state between steps.
    do {
      synchronized (lock) {
        if (this.cancelled)
          break;
        // The error stays set until the UI thread handles MESSAGE_ON_ERROR, so both counters grow
        // on every pass until then. Example: passes one and two go on, pass three publishes the
        // error and waits, and pass five clears both counts and restarts from song picking.
        if (this.error != null) {
          this.errorCount += 1;
          this.retryCount += 1;
          if (this.retryCount >= 5) {
            this.retryCount = 0;
            this.errorCount = 0;
            this.state = STATE_PICK_SONG;
            publishProgress(new Integer[] { Integer.valueOf(MESSAGE_ON_ERROR) });
            try {
              lock.wait();
            } catch (InterruptedException ignore) {
              this.cancelled = true;
              break;
            }
          } else if (this.errorCount >= 3) {
            publishProgress(new Integer[] { Integer.valueOf(MESSAGE_ON_ERROR) });
            try {
              lock.wait();
            } catch (InterruptedException ignore) {
              this.cancelled = true;
              break;
            }
          }
        }
        // The steps run in this order: 0 reset, 2 wait for a playback source, 1 load the current
        // song, 3 wait for playerReady, 4 wait for the source to report loading, 5 playing. States
        // 0 and 5 have no STATE_ constant.
        switch (this.state) {
        case 0:
          resetState();
          // handler is assigned on the new thread, so requests that arrive right after this can
          // still find it null and be dropped.
          if (this.handler == null) {
            new MessageLoopThread().start();
          }
          this.state = STATE_WAIT_SOURCE;
          continue;
        case STATE_PICK_SONG:
          if (isStateNotIn(STATE_PICK_SONG)) break;
		  // With no current song, the second switch waits, and the step retries after the next
		  // notify.
		  PlaylistManager.load();
		  this.song = PlaylistManager.getCurrentSong();
		  
          if (this.song == null)
            break;
          this.state = STATE_WAIT_PLAYER;
          continue;
        case STATE_WAIT_SOURCE:
          if (isStateNotIn(STATE_WAIT_SOURCE)) break;
          if (this.playbackSource == null)
            break;
          this.state = STATE_PICK_SONG;
          continue;
        case STATE_WAIT_PLAYER:
          if (isStateNotIn(STATE_WAIT_PLAYER)) break;
          if (!this.playerReady)
            break;
          // Re-enables playNextOnCompletion for the song now about to play.
          this.nextRequested = false;
          publishSongPicked();
          this.state = STATE_PREPARE_PLAYER;
          // break rather than continue: the second switch waits unless the source already reports
          // loading, and the UI thread's MESSAGE_ON_SONG_PICKED handling notifies to go on.
          break;
        case STATE_PREPARE_PLAYER:
          if (isStateNotIn(STATE_PREPARE_PLAYER)) break;
          // playbackSource is non-null here, because state 2 advances only once it is set.
          if (!(this.playbackSource.isLoading()))
            break;
          this.state = 5;
        }

        try
        {
          switch (this.state) {
          case STATE_WAIT_SOURCE:
          case STATE_PICK_SONG:
            publishProgress(new Integer[] { Integer.valueOf(MESSAGE_ON_NOTIFY_MEDIA_PLAYER) });
            lock.wait();
            break;
          case STATE_WAIT_PLAYER:
            if (!(this.playerReady))
              lock.wait();
            break;
          case STATE_PREPARE_PLAYER:
            if (this.playbackSource != null && this.playbackSource.isLoading())
              break;
            lock.wait();
            break;
          // This runs on every pass made in state 5, so each wake-up there publishes
          // MESSAGE_ON_START again and refreshes the history timestamp.
          case 5:
            this.recordPending = true;
            publishProgress(new Integer[] { Integer.valueOf(MESSAGE_ON_START) });
            saveHistory();
          }

          if (this.state >= 5)
            lock.wait();
        }
        catch (InterruptedException ignore) {
          // stopTask's cancel(true) interrupts this thread while it waits, which ends the loop
          // here.
          this.cancelled = true;
          break; }
      }
    } while (!this.cancelled);
    // Code 15 stops the message loop thread; the listener then learns that the task ended and
    // resets its player.
    if (this.handler != null) {
      this.handler.sendEmptyMessage(15);
    }
    onLoopEnd();
    listener.onTaskEnd();
    listener.resetPlayer();

    // Null if no song ever reached saveHistory.
    return this.record;
  }

   public void reportPosition(int position) {
    // The position travels as the second array element, which MESSAGE_ON_SEEK reads.
    publishProgress(new Integer[] { Integer.valueOf(MESSAGE_ON_SEEK), 
      Integer.valueOf(position) });
  }

    @SuppressWarnings("rawtypes")
	protected Object doInBackground(Object[] params) {
	    return runPlaybackLoop();
	}
	
	/**
	 * Called from onPostExecute on the UI thread; the result is not used.
	 */
	protected void finishTask(SongRecord result) {
	      this.cancelled = true;
	}
    
    public void setPlaybackSource(PlaybackSource source)
    {
        // Wakes the loop waiting in state 2 for a source.
        synchronized (lock) {
          this.playbackSource = source;
          lock.notify();
        }
    }

    /**
     * Removes both codes first so only the newest next request stays queued.
     */
    public void requestNext(boolean clickedByUser)
    {
        // Dropped without effect while handler is null.
        if (this.handler != null)
        {
        
            this.handler.removeMessages(9);
            this.handler.removeMessages(11);
            Message localMessage = this.handler.obtainMessage(clickedByUser ? 9 : 11);
            this.handler.sendMessage(localMessage);
        }
    }

    protected void handleProgressUpdate(Integer... progressArray)
    {
        // Runs on the UI thread through onProgressUpdate; updates that arrive after cancellation
        // are ignored.
        if (this.cancelled) {
            return;
          }
    	switch (progressArray[0]) {
	    case MESSAGE_ON_AD_TASK_START:
	    	synchronized(lock){
	    		notifyWaiters("onProgressUpdate(MESSAGE_ON_AD_TASK_START)");
	        }
	    	break;
	    case MESSAGE_ON_SEEK_ENABLE_UPDATE:
	    {
	    	if (this.song != null) {
	    		this.listener.onSeekEnableUpdate(true);
	    	}
	    	break; 
	    }
	    case MESSAGE_ON_SONG_PICKED:
		{
	        if (this.song != null) {
	            this.listener.onSongPicked(this.song);
	            synchronized (lock) {
	                // The loop has already set state 4 before publishing this; the notify makes it
	                // re-check isLoading.
	                this.state = STATE_PREPARE_PLAYER;
	                notifyWaiters("onProgressUpdate(MESSAGE_ON_SEGMENT_PICKED)");
	            }

	          }
	        break; 
		}		                    	
	    case MESSAGE_ON_ERROR:
	    {
	    	this.listener.onError(this.error);
	    	// Clearing error here is what stops the loop from counting more errors.
	    	this.error = null;
	        break; 
	    }
	    case MESSAGE_ON_START:
	    	// recordPending makes reportPlay fire once per MESSAGE_ON_START published from state
	    	// 5, while onStart runs on every MESSAGE_ON_START.
	    	if ((this.recordPending == true) && 
				  (this.song != null)) {
					this.recordPending = false;
					PlayTrackReporter.reportPlay(this.song.id, this.song.youtubeId);
				     }
	    	this.listener.onStart();
				break;
		case MESSAGE_ON_PAUSE:
			this.listener.onPause();
			break;
	    case MESSAGE_ON_VIDEO_NO_PRE:
	    {
	    	this.listener.onNoPrevious();
	    	break; 
	    }
	    case MESSAGE_ON_VIDEO_NO_NEXT:
	    {
	    	this.listener.onNoNext();
	    	break; 
	    }
		case MESSAGE_ON_SEEK: 
			// Only reportPosition publishes this code, and it always adds the position.
			this.listener.onSeek(progressArray[1].intValue());
			break; 
	    case MESSAGE_ON_NOTIFY_MEDIA_PLAYER:
	    	this.listener.onNotifyMediaPlayer();
	    	break; 
		}
    }

    public boolean handleError(int extra, int position)
    {
        // Returns true without recording anything when the track is within 10000 of a known
        // duration; for example, duration 200000 at position 195000 leaves 5000. Otherwise it
        // records the error and returns false.
        if (position > 0)
        	this.currentPosition = position;
        
	    if ((this.duration - this.currentPosition < 10000L) && (this.duration > 0L)) {
	        return true;
	    }

	    if (this.error == null) {
	        this.error = new PlayerException(6, "Player Media ERROR_UNKNOWN");
	    }
	    // An extra value not listed keeps the code already in error, which is ERROR_UNKNOWN (6)
	    // for a new one.
	    switch (extra) {
	    case MediaPlayer.MEDIA_ERROR_TIMED_OUT: 
	    {
	    	error.setError(12, "Player Media ERROR_TIMED_OUT");
	    	break; 
	    }
	    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
	    	error.setError(6, "Player Media ERROR_UNKNOWN");
	    	break;
		case MediaPlayer.MEDIA_ERROR_IO: 
		{
			error.setError(9, "Player Media ERROR_IO");
	    	break; 
		}
		case MediaPlayer.MEDIA_ERROR_MALFORMED: 
		{
			error.setError(10, "Player Media ERROR_MALFORMED");
	    	break; 
		}
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: 
		{
			error.setError(11, "Player Media ERROR_UNSUPPORTED");
	    	break; 
		}
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: 
		{
			error.setError(8, "Player Media NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
	    	break; 
		}
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED: 
		{
			error.setError(7, "Player Media SERVER_DIED");
	    	break; 
		}
	    }
	    // From state 4 or later, this falls back to state 3 and wakes the loop so it counts the
	    // error. The playback source must be set here, which reaching state 4 through state 2 ensures.
	    synchronized (lock) {
	        if (this.state >= STATE_PREPARE_PLAYER) {
	          if (this.playbackSource.isLoading())
	          {
	        	  saveProgress();
	          }
	          this.state = STATE_WAIT_PLAYER;
	          notifyWaiters("onError(int extra, int currentDuration)");
	        }
	      }
	    return false;
    }
  
	public void resume() {
	    // If the player is not ready, a reset through the handler restarts loading; otherwise only
	    // the start callback is repeated.
	    if (!this.playerReady)
	    	requestReset();
	    else
	    	publishProgress(new Integer[] { Integer.valueOf(MESSAGE_ON_START) });
	}

	public void requestReset()
	{
		if (this.handler != null) {
			// Each request method removes pending messages of its own code first, so repeated
			// calls leave one queued.
			this.handler.removeMessages(0);
			Message localMessage = this.handler.obtainMessage(0);
			this.handler.sendMessage(localMessage);
		}
	}

	public void requestPause()
	{
		if (this.handler != null) {
			this.handler.removeMessages(7);
			Message localMessage = this.handler.obtainMessage(7);
			this.handler.sendMessage(localMessage);
		}
	}
	
    public void requestPrevious(boolean clickedByUser)
    {
        if (this.handler != null)
        {
        
            this.handler.removeMessages(8);
            this.handler.removeMessages(10);
            Message localMessage = this.handler.obtainMessage(clickedByUser ? 8 : 10);
            this.handler.sendMessage(localMessage);
        }
    }
    
    public void requestFloatReset()
    {
        if (this.handler != null)
        {
            this.handler.removeMessages(1);
            Message localMessage = this.handler.obtainMessage(1);
            this.handler.sendMessage(localMessage);
        }
    }

	public boolean isPlayerReady() {
	    return this.playerReady;
	}

	public void onPrepared() {
	    // Only wakes the loop in state 4, where it re-checks isLoading; state is read here without
	    // the lock.
	    if (this.state == STATE_PREPARE_PLAYER) 
	    	synchronized (lock) {
	    		notifyWaiters("onPrepared()");
	        }
	}

	public void stopTask()
	{
		this.cancelled = true;
		// cancel(true) interrupts the worker, so a waiting loop exits through its
		// InterruptedException handler.
		super.cancel(true);
	}

	protected void onCancelled()
	{
		// AsyncTask calls this on the UI thread after cancellation, instead of onPostExecute.
		super.onCancelled();
		this.cancelled = true;
	}
    
    public void requestNextOnCompletion() {
        if (this.handler != null)
        {
            this.handler.removeMessages(12);
            Message localMessage = this.handler.obtainMessage(12);
            this.handler.sendMessage(localMessage);
        }
    }  
   
    protected void onPostExecute(Object result)
    {
    	finishTask((SongRecord)result);
    }

    protected void onPreExecute()
    {
    }
    
    protected void onProgressUpdate(Object[] progress)
    {
    	// Every publishProgress call here passes an Integer[], so the cast holds.
    	handleProgressUpdate((Integer [])progress);
    }
}
