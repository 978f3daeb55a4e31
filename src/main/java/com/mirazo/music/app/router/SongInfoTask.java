/*
 * Fetches one song's info off the main thread and plays it as a one-song playlist, reporting
 * progress through a NavigationCallback. The background and main threads take turns through a lock
 * and condition. Each progress step publishes a code and waits, and resumes only after
 * onProgressUpdate has run the callback and signalled. A false result shows an error toast, and
 * onComplete is called once more when the task ends.
 */
package com.mirazo.music.app.router;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mirazo.music.R;
import com.mirazo.music.db.entity.SongDetail;
import com.mirazo.music.model.ApiGetSongInfoResult;
import com.mirazo.music.player2.PlaylistManager;
import com.mirazo.music.player2.SongInfoApi;
import com.bravovio.deeplink.NavigationCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class SongInfoTask extends AsyncTask<Bundle, Integer, Boolean> {

  public static final String TAG = SongInfoTask.class.getCanonicalName();
  private Context context;
  private NavigationCallback callback;
  private Bundle args;
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  private final ReentrantLock lock = new ReentrantLock();
  private final Condition condition = lock.newCondition();

  public SongInfoTask(Context context, NavigationCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  /**
   * Returns true only when the wait was interrupted, which the caller treats as failure.
   */
  private boolean awaitSignal() {
    boolean interrupt = true;
    try {
      condition.await();
      interrupt = false;
    } catch (InterruptedException ignored) {
    }
    return interrupt;
  }

  @Override
  protected Boolean doInBackground(Bundle... params) {
    args = params[0];
    // Without a context nothing is fetched and true is returned, so no error toast follows.
    if (context == null) {
      return true;
    }
    // Held before publishing so the signal from onProgressUpdate cannot come before the await;
    // await releases the lock while it waits.
    lock.lock();
    publishProgress(1000);
    if (awaitSignal()) {
      return false;
    }
    ApiGetSongInfoResult result = SongInfoApi.fetchSongInfo(args.getInt("song_id"));
    // Code 1001 makes the main thread call onComplete, closing the loading state before playback
    // starts.
    publishProgress(1001);
    if (awaitSignal()) {
      return false;
    }
    // A null result, or one without songItem, counts as failure.
    if (result != null && result.songItem != null) {
      List<SongDetail> list = new ArrayList<>();
      list.add(result.songItem.toSong());
      PlaylistManager.playList(list, 0);
      return true;
    }
    return false;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    if (!result) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(context, R.string.getting_song_info_error, Toast.LENGTH_SHORT).show();
        }
      });
    }
    if (callback != null) {
      callback.onComplete(context, args);
    }
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    // Taking the lock here blocks until the background thread is inside await; the signal then
    // wakes it only after this callback has run.
    lock.lock();
    switch (values[0]) {
      case 1000:
        callback.onStart(context, args);
        break;
      case 1001:
        callback.onComplete(context, args);
        break;
    }
    condition.signal();
    lock.unlock();
  }
}
