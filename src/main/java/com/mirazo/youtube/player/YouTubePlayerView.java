/*
 * Wraps a YouTubePlayer that fills a FrameLayout and shows one overlay at a time, by status: a
 * centred loading bar or a bottom error banner. An anonymous YouTubePlayer subclass turns the
 * page's loaded and load-error events into status changes. It then calls the abstract
 * onPlayerReady and onLoadError that subclasses supply. The other public methods forward to the
 * player, narrowing its long millisecond values to int.
 */
package com.mirazo.youtube.player;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mirazo.music.R;

public abstract class YouTubePlayerView extends FrameLayout {
      private static final String TAG = YouTubePlayerView.class.getCanonicalName();

      public YouTubePlayerView(Context context) {
            this(context, null);
      }

      public YouTubePlayerView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
      }

      public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            // In onPlayerReady the view's hook runs before super sets ready, so isReady() is false
            // inside it. A setYoutubeId made there is queued and then loaded at once by
            // super.onPlayerReady.
            player = new YouTubePlayer(context) {
                  @Override
                  public void onPlayerReady() {
                        // status 1: ready
                        setStatus(1);
                        YouTubePlayerView.this.onPlayerReady();
                        super.onPlayerReady();
                  }

                  @Override
                  public void onLoadError() {
                        // status 2: network error
                        setStatus(2);
                        YouTubePlayerView.this.onLoadError();
                  }
            };
            addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Overlays are inflated with no parent; setStatus attaches them later with its own
            // layout parameters.
            networkErrorView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_player_network_error, null);
            errorView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_player_error, null);
            loadingView = (ContentLoadingProgressBar) LayoutInflater.from(context).inflate(R.layout.item_player_loading, null);
            // status 0: loading
            setStatus(0);
      }

      public abstract void onPlayerReady();

      private final YouTubePlayer player;

      private TextView networkErrorView, errorView;
      private ContentLoadingProgressBar loadingView;

      /**
       * Starts at -1, so the constructor's setStatus(0) differs from it and actually adds the
       * loading view.
       */
      protected int status = -1;

      // Status values: 0 loading, 1 ready, 2 network error, 3 error.
      protected void setStatus(int status) {
            // A call with the current status does nothing. Otherwise all three overlays are
            // removed and at most one is added back, and status 1 or an unknown value leaves none.
            // Example: going from 0 to 2 removes the loading bar and adds the network banner
            // across the bottom.
            if (this.status != status) {
                  this.status = status;
                  removeView(networkErrorView);
                  removeView(loadingView);
                  removeView(errorView);
                  LayoutParams lp;
                  switch (status) {
                        case 0:
                              lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                              lp.gravity = Gravity.CENTER;
                              addView(loadingView, lp);
                              break;
                        case 2:
                              lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                              lp.gravity = Gravity.BOTTOM;
                              addView(networkErrorView, lp);
                              break;
                        case 3:
                              lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                              lp.gravity = Gravity.BOTTOM;
                              addView(errorView, lp);
                              break;
                        default:
                              break;
                  }
            }
      }

      public abstract void onLoadError();

      /**
       * The int is widened to long for the player, which truncates it to whole seconds.
       */
      public void seekTo(final int milliseconds){
            player.seekTo(milliseconds);
      }

      public boolean isReady(){
            return player.ready;
      }


      /**
       * Shows loading and reloads the page. Status returns to 1 only when the new page reports
       * loaded.
       */
      public void reset() {
            setStatus(0);
            player.reloadPlayerHtml();
      }

      public void play() {
            player.play();
      }

      public void pause() {
            player.pausePlayback();
      }

      public void pauseIfPlaying(){
            player.pauseIfPlaying();
      }

      /**
       * Truncates, e.g. a fraction of 0.456 gives 45.
       */
      public int getBufferPercentage() {
            return (int) (player.getBufferFraction() * 100);
      }

      /**
       * Narrows the player's millisecond long to int.
       */
      public int getCurrentPosition() {
            return (int) player.getCurrentPosition();
      }

      public int getDuration() {
            return (int) player.getDuration();
      }

      public int getPlayerStatus(){
            return status;
      }

      public void release() {
            player.release();
      }

      public void setOnCompletionListener(PlayerListeners.CompletionListener listener) {
            player.setOnCompletionListener(listener);
      }

      public void setOnErrorListener(PlayerListeners.ErrorListener listener) {
            player.setOnErrorListener(listener);
      }

      public void setOnInfoListener(PlayerListeners.InfoListener listener) {
            player.setOnInfoListener(listener);
      }

      public void setOnPreparedListener(PlayerListeners.PreparedListener listener) {
            player.setOnPreparedListener(listener);
      }

      public void setOnSeekCompleteListener(PlayerListeners.SeekCompleteListener listener) {
            player.setOnSeekCompleteListener(listener);
      }

      /**
       * Forwards to setDataSource, which queues the id until the page is ready.
       */
      public void setYoutubeId(String youtubeId) {
            player.setDataSource(youtubeId);
      }


}
