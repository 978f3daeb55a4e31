package com.mirazo.music.player;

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
    private static final int MESSAGE_ON_AD_TASK_START = 0;
    private static final int MESSAGE_ON_SEEK_ENABLE_UPDATE = 4;
    private static final int MESSAGE_ON_SEGMENT_PICKED = 8;
    private static final int MESSAGE_ON_ERROR = 9;
    private static final int MESSAGE_ON_START = 10;
    private static final int MESSAGE_ON_PAUSE = 11;
    private static final int MESSAGE_ON_VIDEO_NO_PRE = 17;
    private static final int MESSAGE_ON_VIDEO_NO_NEXT = 18;
    private static final int MESSAGE_ON_SEEK = 19;
    private static final int MESSAGE_ON_NOTIFY_MEDIA_PLAYER = 20;
    /**
     * Indexed by the MESSAGE_ON_ values 0 to 20, so the entries must stay in that order.
     */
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
    private PlayerException error;
    private final PlayerCallback floatWindowController;
    private PlaybackSource playerController;
    private PlayerHandler handler;
    private int state;
    /**
     * Static, so all instances share one monitor and can wake each other's waits.
     */
    private static final Object lock = new Object();
    private static final int STATE_PICK_EPISODE = 1;
    private static final int STATE_GET_SITE = 2;
    private static final int STATE_WAIT_SURFACE = 3;
    private static final int STATE_PREPARE_PLAYER = 4;
    private boolean startRequested = false;
    private boolean cancelled = false;
    private boolean recordPending = false;
    private boolean playerReady = false;

    private int errorCount = 0;
    private int retryCount;
    private SongRecord cachedEpisode;
    private SongDetail episode;
    public long currentPosition, duration;

    /**
     * Holds the task weakly so queued messages do not keep it alive; once it is collected,
     * messages are dropped. These what codes are separate from the MESSAGE_ON_ progress codes.
     */
    private static class PlayerHandler extends Handler
    {
        private WeakReference<PlaybackTask> taskRef;

        PlayerHandler(PlaybackTask paramVideoPlayerTask)
        {
            this.taskRef = new WeakReference(paramVideoPlayerTask);
        }

        public void handleMessage(Message paramMessage)
        {
            PlaybackTask localVideoPlayerTask = (PlaybackTask)this.taskRef.get();
            if (localVideoPlayerTask == null)
                return;
            switch (paramMessage.what) {
              case 3:
                localVideoPlayerTask.pickEpisode(paramMessage.arg1);
                break;
              case 7:
                localVideoPlayerTask.requestShowFloat(paramMessage.arg1);
                break;
              case 0:
            	  localVideoPlayerTask.resetPlayer();
                break;
              case 1:
            	  localVideoPlayerTask.resetFloatPlayer();
                break;
              case 12:
            	  localVideoPlayerTask.requestStartPlayback();
                break;                  
              case 8:
            	  localVideoPlayerTask.setVideoEnabled(true);
                break;
              case 11:
            	  localVideoPlayerTask.setAudioEnabled(false);
                break;
              case 9:
            	  localVideoPlayerTask.setAudioEnabled(true);
                break;
              case 10:
            	  localVideoPlayerTask.setVideoEnabled(false);
                break;
              case 13:
            	  localVideoPlayerTask.onIdle();
                break;
              case 14:
            	  localVideoPlayerTask.onResume2();
                break;
              case 15:
            	  localVideoPlayerTask.quitLooper();
                break;
            }
        }
    }

    private class MessageLoopThread extends Thread
    {
        private MessageLoopThread()
      { }

        /**
         * The handler is bound to this thread's looper, so every handler message runs here. Until
         * this runs, handler is null and the request methods drop their requests.
         */
        public void run()
        {
            Looper.prepare();
            PlaybackTask.this.handler = new PlaybackTask.PlayerHandler(PlaybackTask.this);

                Looper.loop();
              }
    }

	public PlaybackTask(PlayerCallback floatWindowController)
    {
        this.floatWindowController = floatWindowController;
    }

	/**
	 * Saves the current song before resetState clears it. Does nothing while already picking, and
	 * row is unused.
	 */
	private void pickEpisode(int row) {
	    if (this.state != 1) {
	      saveEpisode();
	      synchronized (lock) {
	        resetState();
	        this.state = 1;
	        notifyWaiters("_pickEpisode(int episodeId)");
	      }
	    }
	}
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

	private void requestShowFloat(int state) {
	    publishProgress(new Integer[] { Integer.valueOf(11) });
	}

	/**
	 * Sends at most one request until resetState or state 3 clears startRequested.
	 */
	public void requestStartPlayback()
	{
		if (!this.startRequested) {
			this.startRequested = true;
			sendPlayerState(false);
		}
	}

	/**
	 * Runs on the loop thread for message 15. Clearing handler makes the next reset start a fresh
	 * thread.
	 */
	private void quitLooper() {
	    Looper looper = Looper.myLooper();
	    if (looper != null) 
	    	looper.quit();
	    this.handler = null;
	}

	private void setAudioEnabled(boolean enabled) {
	    PlaylistManager.playNext(enabled);
	    resetPlayer();
	}
	private void setVideoEnabled(boolean enabled) {
	    PlaylistManager.playPrevious(enabled);
	    resetPlayer();
	}
	
	private void onLoopEnd() {
	}

	/**
	 * Object.notify needs the monitor, so every caller holds the lock. It wakes one waiter, which
	 * with a single task is the playback loop.
	 */
	private void notifyWaiters(String paramString)
	{
		lock.notify();
	}

	/**
	 * Only wakes the loop before it reaches the playing state 5.
	 */
	private void onResume2()
	{
		if (this.state < 5)
			synchronized (lock){
				notifyWaiters("onResume()");
		}
	}

	private void publishSegmentPicked()
	{
		publishProgress(new Integer[] { Integer.valueOf(8) });
	}

	private void onIdle() {
	}

	/**
	 * Setting playerReady lets the loop leave state 3; resetFloatPlayer clears it instead.
	 */
	private void resetPlayer()
	{
		synchronized (lock) {
			this.playerReady = true;
			this.state = 0;
			notifyWaiters("_resetPlayerTask");
		}
	}

   private void resetFloatPlayer() {
	    synchronized (lock) {
	      this.playerReady = false;
	      floatWindowController.resetPlayer();
	      this.state = 0;
	      notifyWaiters("_resetFloatWindowPlayer");
	    }
	}

private void resetState() {
    if (this.playerController != null) {
        this.playerController.resetLoading();
      }
    this.retryCount = 0;
    this.cachedEpisode = null;
    this.episode = null;
    this.errorCount = 0;
    this.currentPosition = 0L;
    this.startRequested = false;
    this.recordPending = false;
  }

  /**
   * Reuses an existing history record when there is one, so only its timestamp changes; otherwise
   * it copies the song's fields. Does nothing without an episode.
   */
  private void saveEpisode() {
    if (this.episode != null) {
      this.cachedEpisode = HistoryRepository.getHistoryById(this.episode.id);
      if (cachedEpisode == null) {
        this.cachedEpisode = new SongRecord();
        this.cachedEpisode.id = this.episode.id;
        this.cachedEpisode.image = this.episode.image;
        this.cachedEpisode.name = this.episode.name;
        this.cachedEpisode.singerId = this.episode.singerId;
        this.cachedEpisode.singerName = this.episode.singerName;
        this.cachedEpisode.albumId = this.episode.albumId;
        this.cachedEpisode.albumName = this.episode.albumName;
        this.cachedEpisode.youtubeId = this.episode.youtubeId;
        this.cachedEpisode.duration = this.episode.duration;
      }
      this.cachedEpisode.timestamp = System.currentTimeMillis();
      HistoryRepository.insertHistory(this.cachedEpisode);
    }
  }

  private void saveProgress() {
    saveEpisode();
  }

  public SongDetail getEpisode() {
    return (this.episode == null) ? null : this.episode;
  }

  // Loading state machine: each step waits on the lock until another thread advances it.
  protected SongRecord runPlaybackLoop(Void... args) {
    // Each pass runs under the lock. It counts any pending error, advances one step of the state
    // machine, then waits until another thread calls notify. A continue jumps to the while test,
    // so it skips the wait and runs the next step at once.
    do {
      synchronized (lock) {
        if (this.cancelled)
          break;
        // The error stays set until the UI thread handles MESSAGE_ON_ERROR, so both counters grow
        // on every pass until then. Example: passes one and two go on, pass three publishes the
        // error and waits, and pass five clears both counts and restarts from episode picking.
        if (this.error != null) {
          this.errorCount += 1;
          this.retryCount += 1;
          if (this.retryCount >= 5) {
            this.retryCount = 0;
            this.errorCount = 0;
            this.state = 1;
            publishProgress(new Integer[] { Integer.valueOf(9) });
            try {
              lock.wait();
            } catch (InterruptedException ignore) {
              this.cancelled = true;
              break;
            }
          } else if (this.errorCount >= 3) {
            publishProgress(new Integer[] { Integer.valueOf(9) });
            try {
              lock.wait();
            } catch (InterruptedException ignore) {
              this.cancelled = true;
              break;
            }
          }
        }
        // The steps run in this order: 0 reset, 2 wait for a controller, 1 load the current song,
        // 3 wait for playerReady, 4 wait for the controller to report loading, 5 playing. These
        // values do not follow the STATE_ constant names.
        switch (this.state) {
        case 0:
          resetState();
          if (this.handler == null) {
            new MessageLoopThread().start();
          }
          this.state = 2;
          continue;
        case 1:
          if (isStateNotIn(STATE_PICK_EPISODE)) break;
		  PlaylistManager.load();
		  this.episode = PlaylistManager.getCurrentSong();
		  
          if (this.episode == null)
            break;
          this.state = 3;
          continue;
        case 2:
          if (isStateNotIn(STATE_GET_SITE)) break;
          if (this.playerController == null)
            break;
          this.state = 1;
          continue;
        case 3:
          if (isStateNotIn(STATE_WAIT_SURFACE)) break;
          if (!this.playerReady)
            break;
          this.startRequested = false;
          publishSegmentPicked();
          this.state = 4;
          break;
        case 4:
          if (isStateNotIn(STATE_PREPARE_PLAYER)) break;
          if (!(this.playerController.isLoading()))
            break;
          this.state = 5;
        }

        // Decides whether this pass blocks. States 1 and 2 always ask the listener to notify the
        // media player before waiting.
        try
        {
          switch (this.state) {
          case 2:
          case 1:
            publishProgress(new Integer[] { Integer.valueOf(20) });
            lock.wait();
            break;
          case 3:
            if (!(this.playerReady))
              lock.wait();
            break;
          case 4:
            if (this.playerController != null && this.playerController.isLoading())
              break;
            lock.wait();
            break;
          // Reached once per start. It marks the play for reporting on MESSAGE_ON_START and saves
          // the song to history before blocking.
          case 5:
            this.recordPending = true;
            publishProgress(new Integer[] { Integer.valueOf(10) });
            saveEpisode();
          }

          if (this.state >= 5)
            lock.wait();
        }
        catch (InterruptedException ignore) {
          this.cancelled = true;
          break; }
      }
    } while (!this.cancelled);
    // Ends the loop thread through message 15 before telling the listener the task is over.
    if (this.handler != null) {
      this.handler.sendEmptyMessage(15);
    }
    onLoopEnd();
    floatWindowController.onTaskEnd();
    floatWindowController.resetPlayer();

    return this.cachedEpisode;
  }

   /**
    * The position travels as the second array element, which MESSAGE_ON_SEEK reads.
    */
   public void reportPosition(int position) {
    PlaybackTask localVideoPlayerTask = this;
    localVideoPlayerTask.publishProgress(new Integer[] { Integer.valueOf(19), 
      Integer.valueOf(position) });
  }

    @SuppressWarnings("rawtypes")
	protected Object doInBackground(Object[] params) {
	    return runPlaybackLoop();
	}
	
	protected void finishTask(SongRecord param) {
	      this.cancelled = true;
	}
    
    public void setController(PlaybackSource source)
    {
        synchronized (lock) {
          this.playerController = source;
          lock.notify();
        }
    }

    /**
     * Removes both codes first so only the newest audio request stays queued.
     */
    public void sendPlayerState(boolean reset)
    {
        if (this.handler != null)
        {
        
            this.handler.removeMessages(9);
            this.handler.removeMessages(11);
            Message localMessage = this.handler.obtainMessage(reset ? 9 : 11);
            this.handler.sendMessage(localMessage);
        }
    }

    /**
     * Runs on the UI thread through onProgressUpdate and ignores everything once cancelled.
     */
    protected void handleProgressUpdate(Integer... progressArray)
    {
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
	    	if (this.episode != null) {
	    		this.floatWindowController.onSeekEnableUpdate(true);
	    	}
	    	break; 
	    }
	    case MESSAGE_ON_SEGMENT_PICKED:
		{
	        if (this.episode != null) {
	            this.floatWindowController.onSongPicked(this.episode);
	            synchronized (lock) {
	                this.state = 4;
	                notifyWaiters("onProgressUpdate(MESSAGE_ON_SEGMENT_PICKED)");
	            }

	          }
	        break; 
		}		                    	
	    case MESSAGE_ON_ERROR:
	    {
	    	this.floatWindowController.onError(this.error);
	    	// Clearing the error stops the loop from counting it on later passes.
	    	this.error = null;
	        break; 
	    }
	    case MESSAGE_ON_START:
	    	// recordPending limits the play report to one per reach of state 5.
	    	if ((this.recordPending == true) && 
				  (this.episode != null)) {
					this.recordPending = false;
					PlayTrackReporter.reportPlay(this.episode.id, this.episode.youtubeId);
				     }
	    	this.floatWindowController.onStart();
				break;
		case MESSAGE_ON_PAUSE:
			this.floatWindowController.onPause();
			break;
	    case MESSAGE_ON_VIDEO_NO_PRE:
	    {
	    	this.floatWindowController.onNoPrevious();
	    	break; 
	    }
	    case MESSAGE_ON_VIDEO_NO_NEXT:
	    {
	    	this.floatWindowController.onNoNext();
	    	break; 
	    }
		case MESSAGE_ON_SEEK: 
			this.floatWindowController.onSeek(progressArray[1].intValue());
			break; 
	    case MESSAGE_ON_NOTIFY_MEDIA_PLAYER:
	    	this.floatWindowController.onNotifyMediaPlayer();
	    	break; 
		}
    }

    /**
     * Returns true, with no error recorded, when playback was within 10 seconds of a known end.
     * Example: duration 180000 ms and position 172000 ms leave 8000, below 10000.
     */
    public boolean handleError(int extra, int currentDuration)
    {
        if (currentDuration > 0)
        	this.currentPosition = currentDuration;
        
	    if ((this.duration - this.currentPosition < 10000L) && (this.duration > 0L)) {
	        return true;
	    }

	    if (this.error == null) {
	        this.error = new PlayerException(6, "Player Media ERROR_UNKNOWN");
	    }
	    // extra holds a MediaPlayer error constant. An unlisted value keeps whatever code the
	    // error already had.
	    switch (extra) {
	    case -110: 
	    {
	    	error.setError(12, "Player Media ERROR_TIMED_OUT");
	    	break; 
	    }
	    case 1:
	    	error.setError(6, "Player Media ERROR_UNKNOWN");
	    	break;
		case -1004: 
		{
			error.setError(9, "Player Media ERROR_IO");
	    	break; 
		}
		case -1007: 
		{
			error.setError(10, "Player Media ERROR_MALFORMED");
	    	break; 
		}
		case -1010: 
		{
			error.setError(11, "Player Media ERROR_UNSUPPORTED");
	    	break; 
		}
		case 200: 
		{
			error.setError(8, "Player Media NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
	    	break; 
		}
		case 100: 
		{
			error.setError(7, "Player Media SERVER_DIED");
	    	break; 
		}
	    }
	    // From state 4 or later, this falls back to state 3 and wakes the loop so it counts the
	    // error. The controller must be set here, which reaching state 4 through state 2 ensures.
	    synchronized (lock) {
	        if (this.state >= 4) {
	          if (this.playerController.isLoading())
	          {
	        	  saveProgress();
	          }
	          this.state = 3;
	          notifyWaiters("onError(int extra, int currentDuration)");
	        }
	      }
	    return false;
    }
  
	/**
	 * A player that is not ready is reset, which sets playerReady; otherwise a start is published.
	 */
	public void onPlaybackEnded() {
	    if (!this.playerReady)
	    	requestReset();
	    else
	    	publishProgress(new Integer[] { Integer.valueOf(10) });
	}

	public void requestReset()
	{
		if (this.handler != null) {
			this.handler.removeMessages(0);
			Message localMessage = this.handler.obtainMessage(0);
			this.handler.sendMessage(localMessage);
		}
	}

	public void requestNextEpisode()
	{
		if (this.handler != null) {
			this.handler.removeMessages(7);
			Message localMessage = this.handler.obtainMessage(7);
			this.handler.sendMessage(localMessage);
		}
	}
	
    /**
     * Same latest-only queuing for codes 8 and 10.
     */
    public void sendVideoState(boolean reset)
    {
        if (this.handler != null)
        {
        
            this.handler.removeMessages(8);
            this.handler.removeMessages(10);
            Message localMessage = this.handler.obtainMessage(reset ? 8 : 10);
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

	/**
	 * Wakes the loop only while it waits in state 4.
	 */
	public void onPrepared2() {
	    if (this.state == 4) 
	    	synchronized (lock) {
	    		notifyWaiters("onPrepared()");
	        }
	}

	/**
	 * cancel(true) interrupts the worker thread, so a blocked wait throws and the loop ends.
	 */
	public void stopTask()
	{
		this.cancelled = true;
		super.cancel(true);
	}

	protected void onCancelled()
	{
		super.onCancelled();
		this.cancelled = true;
	}
    
    public void requestVideoInfo() {
        if (this.handler != null)
        {
            this.handler.removeMessages(12);
            Message localMessage = this.handler.obtainMessage(12);
            this.handler.sendMessage(localMessage);
        }
    }  
   
    protected void onPostExecute(Object localObject)
    {
    	finishTask((SongRecord)localObject);
    }

    protected void onPreExecute()
    {
    }
    
    protected void onProgressUpdate(Object[] progress)
    {
    	handleProgressUpdate((Integer [])progress);
    }
}
