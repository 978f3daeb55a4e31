/*
 * Drives YouTube playback inside a WebView. It loads a bundled HTML page from a raw resource and
 * sends commands as javascript: URLs such as loadVideo, start and seekTo. It hears back through a
 * bridge object that the page calls under the name YouTubePlayerBridge. Bridge calls update shared
 * state (ready, playing, duration, position, buffer fraction) and post listener callbacks to the
 * view's thread. An id set before the page reports loaded waits in pendingDataSource until
 * onPlayerReady replays it. play() starts a handler loop that repeats start() until a playing
 * state arrives; pausing, errors, release and destroy stop that loop.
 */
package com.mirazo.youtube.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirazo.music.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class YouTubePlayer extends YouTubePlayerBase {
      private final static String tag = YouTubePlayer.class.getCanonicalName();

      /**
       * Set only by page state reports: true on state 1, false on -1, 0 and 2. The start() retry
       * loop and pauseIfPlaying read it.
       */
      protected boolean playing = false;
      /**
       * Makes the duration-based prepared notification fire once per video; cleared when the page
       * reports state -1.
       */
      protected boolean loadedNotified = false;
      /**
       * False from each page (re)load until the page calls onYouTubePlayerLoaded, and
       * setDataSource queues ids while it is false. YouTubePlayerView.isReady reads it.
       */
      public boolean ready = false;
      /**
       * Set by pausePlayback and cleared by play; a quality change resumes playback only while it
       * is false.
       */
      private boolean paused;

      // Keeps calling start() every 500 ms until the player reports that it is playing.
      protected final Handler handler = new Handler(Looper.getMainLooper()){
            // Message 0 is the only one handled, and each pass re-posts it after 500 ms, so
            // removeMessages(0) is what ends the loop. Once playing is true, the next pass neither
            // calls start() nor re-posts.
            @Override
            public void handleMessage(Message msg) {
                  super.handleMessage(msg);
                  switch (msg.what){
                        case 0:
                              if (!playing) {
                                    loadUrl("javascript:start()");
                                    handler.sendEmptyMessageDelayed(0, 500);
                              }
                              break;
                  }
            }
      };

      private YouTubePlayerBridge bridge = new YouTubePlayerBridge();


      /**
       * Notifies when the video is completely loaded and ready to play.
       */
      private PreparedListener preparedListener;

      /**
       * Notifies when video playback has completed.
       */
      private CompletionListener completionListener;
      private BufferingUpdateListener bufferingUpdateListener;

      /**
       * Notifies when the video has finished seeking.
       */
      private SeekCompleteListener seekCompleteListener;

      /**
       * Notifies when the video has encountered errors and is unable to play.
       */
      private ErrorListener errorListener;

      /**
       * Notifies when buffering starts and ends.
       */
      private InfoListener infoListener;

      /**
       * This player's pending id. onPlayerReady replays it once the page has loaded, and release
       * clears it.
       */
      private String pendingDataSource = null;

      protected YouTubePlayer(Context context) {
            super(context);
            initWebView();
      }

      /** Inner class to wrap certain Javascript events. */
      public class YouTubePlayerBridge {

            private int lastState = -1;

            /**
             * JavaScript interface methods run on a WebView background thread, so this posts
             * onPlayerReady to the view's thread instead of calling it directly.
             */
            @JavascriptInterface
            public void onYouTubePlayerLoaded() {
                  // Called when the YouTube player is in loaded mode and may be controlled by
                  // javascript commands.
                  post(new Runnable() {
                        @Override
                        public void run() {
                              onPlayerReady();
                        }
                  });
            }

            /**
             * ready and the pending id are cleared at once on the bridge thread, so later
             * setDataSource calls queue instead of reaching the page. The view is then destroyed
             * on its own thread.
             */
            @JavascriptInterface
            public void onYouTubePlayerReleased() {
                  // Called when the YouTube player has been released; the view is destroyed.
                  ready = false;
                  pendingDataSource = null;
                  post(new Runnable() {
                        @Override
                        public void run() {
                              destroy();
                        }
                  });
            }


            /**
             * Stops the start() retry loop before reporting, so no retry replays start() after the
             * failure. The listener gets the page's error code with extra fixed at -1.
             */
            @JavascriptInterface
            public void onPlayError(final int error) {
                  // Called when YouTube player cannot play the specified video id for some reason.
                  handler.removeMessages(0);
                  post(new Runnable() {
                        @Override
                        public void run() {
                              if (errorListener != null) {
                                    errorListener.onError(YouTubePlayer.this, error, -1);
                              }
                        }
                  });
            }

            @JavascriptInterface
            public void onPlayerVideoId(String videoId) {
            }

            @JavascriptInterface
            public void onPlayerVideoTitle(String title) {
            }

            @JavascriptInterface
            public void onPlayerMessage(String message) {
            }

            /**
             * The state codes are those of the YouTube IFrame player, and codes not listed, such
             * as 4, only update lastState. Example: reports 3, 1, 0 give buffering start, then
             * buffering end with playing set, then one completion.
             */
            @JavascriptInterface
            public void onPlayerStateUpdate(int state) {
                  switch (state) {
                        case -1:// 视频未开始
                              playing = false;
                              // Reset so the next video's first duration report during playback
                              // sends prepared again.
                              loadedNotified = false;
                              // Ends any buffering indication a listener may still show for the
                              // previous video.
                              notifyBufferingEnd();
                              break;
                        case 0: // 视频播放结束
                              // Completion fires only on a move from playing to ended, so a
                              // repeated 0 report, or an end reached while not playing, notifies
                              // nothing.
                              if (playing) {
                                    playing = false;
                                    notifyCompletion();
                              }
                              break;
                        case 1: // 视频播放中
                              notifyBufferingEnd();
                              // Setting playing stops the handler's start() retries on their next
                              // pass.
                              playing = true;
                              break;
                        case 2: // 视频暂停
                              playing = false;
                              break;
                        case 3: // 视频缓冲中
                              notifyBufferingStart();
                              break;
                        case 5: // 视频已就绪
                              notifyPrepared();
                              break;
                  }
                  lastState = state;
            }

            /**
             * Each quality change sends prepared again. It also posts a start() unless
             * pausePlayback was called after the last play().
             */
            @JavascriptInterface
            public void onPlayerPlaybackQualityChange(String quality) {
                  notifyPrepared();
                  if (!paused)
                        resumePlayback();
            }

            @JavascriptInterface
            public void onPlayerPlaybackRateChange(String rate) {
            }

            /**
             * Durations arrive in whole seconds. Prepared fires here at most once per video, only
             * while playing and before loadedNotified is set: duration reports 212 then 212 during
             * playback notify once.
             */
            @JavascriptInterface
            public void onPlayerDurationUpdate(int duration) {
                  durationSeconds = duration;
                  if (playing && !loadedNotified) {
                        notifyPrepared();
                        loadedNotified = true;
                  }
            }

            @JavascriptInterface
            public void onPlayerCurPositionUpdate(int position) {
                  positionSeconds = position;
            }

            @JavascriptInterface
            public void onPlayerCurFractionUpdate(float bufferFraction) {
                  YouTubePlayer.this.bufferFraction = bufferFraction;
            }

            /**
             * The notify helpers are called from bridge methods on the bridge thread. Each posts
             * to the view's thread and drops the event when no listener is set.
             */
            public void notifyPrepared(){
                  post(new Runnable() {
                        @Override
                        public void run() {
                              if (preparedListener!= null) {
                                    preparedListener.onPrepared(YouTubePlayer.this);
                              }
                        }
                  });
            }

            public void notifyBufferingStart(){
                  post(new Runnable() {
                        @Override
                        public void run() {
                              if (infoListener != null) {
                                    // Buffering is reported through InfoListener with
                                    // MediaPlayer's buffering-start or buffering-end code and
                                    // extra -1.
                                    infoListener.onInfo(YouTubePlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_START, -1);
                              }
                        }
                  });
            }

            public void notifyBufferingEnd(){
                  post(new Runnable() {
                        @Override
                        public void run() {
                              if (infoListener != null) {
                                    infoListener.onInfo(YouTubePlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_END, -1);
                              }
                        }
                  });
            }

            public void notifyCompletion(){
                  post(new Runnable() {
                        @Override
                        public void run() {
                              if (completionListener != null) {
                                    completionListener.onCompletion(YouTubePlayer.this);
                              }
                        }
                  });
            }
      }

      /**
       * Reads the raw player resource as UTF-8 line by line, adding a newline after every line,
       * the last included. Any read failure becomes a RuntimeException, so an unreadable resource
       * makes construction fail through initWebView.
       */
      private String loadPlayerHtml() {
            StringBuilder htmlBuilder = new StringBuilder();
            try {
                  InputStream inputStream = getResources().openRawResource(R.raw.player);
                  InputStreamReader isr = new InputStreamReader(inputStream, "utf-8");
                  BufferedReader bufferReader = new BufferedReader(isr);
                  String readLine = null;
                  while ((readLine = bufferReader.readLine()) != null) {
                        htmlBuilder.append(readLine).append("\n");
                  }
                  inputStream.close();
                  return htmlBuilder.toString();
            } catch (Exception exception) {
                  throw new RuntimeException("Can't parse HTML file containing the player.");
            }
      }

      /**
       * Runs on the view's thread once the page reports loaded. It is synchronized with
       * setDataSource, so a concurrent id is either queued before ready flips (and replayed here)
       * or sent directly after. The pending id is not cleared after replay, so a later reload
       * replays it again unless release cleared it.
       */
      public synchronized void onPlayerReady() {
            ready = true;
            if (!TextUtils.isEmpty(pendingDataSource)) {
                  setDataSource(pendingDataSource);
            }
      }


      /**
       * Hook posted from onReceivedError; empty here. YouTubePlayerView's player overrides it to
       * show the network-error banner.
       */
      public void onLoadError() {

      }

      private WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                  super.onReceivedError(view, request, error);
                  post(new Runnable() {
                        @Override
                        public void run() {
                              onLoadError();
                        }
                  });
            }
      };

      /**
       * The client and bridge are registered before reloadPlayerHtml because a WebView injects
       * JavaScript interfaces on the next page load. Registered afterwards, the first page would
       * lack YouTubePlayerBridge. Playback without a user gesture is allowed where the setting
       * exists.
       */
      private void initWebView() {
            this.setBackgroundColor(Color.BLACK);
            WebSettings webSettings = this.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Every load goes to the network instead of reusing cached copies.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                  webSettings.setMediaPlaybackRequiresUserGesture(false);
            }

            this.setWebViewClient(webViewClient);
            this.addJavascriptInterface(bridge, "YouTubePlayerBridge");
            reloadPlayerHtml();
            this.setWebChromeClient(new WebChromeClient(){
                  @Override
                  public Bitmap getDefaultVideoPoster() {
                        Bitmap defaultVideoPoster = null;
                        try{
                              defaultVideoPoster = super.getDefaultVideoPoster();
                        }catch (Exception e){
                              defaultVideoPoster = null;
                        }
                        // Fall back to a 1x1 bitmap so no default poster is drawn.
                        return defaultVideoPoster == null ? Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565) : defaultVideoPoster;
                  }
            });
            // WebView timers are process-wide, so this resumes JavaScript timers that a
            // pauseTimers call anywhere in the process would have stopped.
            resumeTimers();
      }

      /**
       * ready drops to false first, so ids set during the reload queue until the new page reports
       * loaded; pendingDataSource is kept. The base URL gives the inline HTML the YouTube site's
       * origin.
       */
      public void reloadPlayerHtml() {
            ready = false;
            this.loadDataWithBaseURL("https://www.youtube.com", loadPlayerHtml(), "text/html", "utf-8", null);
      }

      /**
       * Sends message 0 at once rather than delayed, so start() runs now and then every 500 ms
       * until a playing state arrives.
       */
      public void play(){
            handler.sendEmptyMessage(0);
            paused = false;
      }

      /**
       * Every handler message and callback is removed first, so no start() retry runs after
       * destruction. Exceptions from release or the WebView's own destroy are swallowed.
       */
      @Override
      public void destroy() {
            handler.removeCallbacksAndMessages(null);
            try{
                  release();
                  super.destroy();
            }catch (Exception e){

            }
      }

      /**
       * Returning false means the page never receives touches, and the event goes back to the
       * parent.
       */
      @Override
      public boolean dispatchTouchEvent(MotionEvent ev) {
            return false;
      }

      /**
       * A single start() with no retry loop, unlike play(); paused is left as it is.
       */
      public void resumePlayback() {
            post(new Runnable() {
                  @Override
                  public void run() {
                        loadUrl("javascript:start()");
                  }
            });
      }

      /**
       * The retry loop is stopped before pause() is posted, so a pending retry can't start
       * playback again.
       */
      public void pausePlayback() {
            handler.removeMessages(0);
            post(new Runnable() {
                  @Override
                  public void run() {
                        loadUrl("javascript:pause()");
                  }
            });
            paused = true;
      }

      /**
       * Acts only when a playing state was the last reported, and calls the page's pauseVideo()
       * rather than pause(). It leaves paused unchanged, so a later quality change still resumes
       * playback.
       */
      public void pauseIfPlaying() {
            if (playing) {
                  handler.removeMessages(0);
                  post(new Runnable() {
                        @Override
                        public void run() {
                              loadUrl("javascript:pauseVideo()");
                        }
                  });
            }
      }

      /**
       * Before the page is ready only the latest id is kept, since each call overwrites the last.
       * Once ready, the id goes to loadVideo; for example ab'c is sent as ab\'c inside the
       * literal.
       */
      public synchronized void setDataSource(final String videoId) {
            if(!ready){
                  pendingDataSource = videoId;
            }else{
                  // Escape the id so it cannot break out of the JavaScript string literal.
                  final String safeVideoId = videoId == null ? null : videoId.replace("\\", "\\\\").replace("'", "\\'");
                  post(new Runnable() {
                        @Override
                        public void run() {
                              loadUrl("javascript:loadVideo('" + safeVideoId + "')");
                        }
                  });
            }
      }

      /**
       * Filled from the bridge's page reports. Duration and position are whole seconds and stay 0
       * until the first report.
       */
      private float bufferFraction;
      private int durationSeconds;
      private int positionSeconds;

      /**
       * Keeps the screen on while this view is visible, whether or not video is playing.
       */
      public void setScreenOnWhilePlaying(boolean screenOn) {
            setKeepScreenOn(screenOn);
      }

      public void setLooping(boolean isLooping) {

      }

      public void setOnPreparedListener(PreparedListener listener) {
            this.preparedListener = listener;
      }

      public void setOnCompletionListener(CompletionListener listener) {
            this.completionListener = listener;
      }

      public void setOnBufferingUpdateListener(BufferingUpdateListener listener) {
            bufferingUpdateListener = listener;
      }

      public void setOnSeekCompleteListener(SeekCompleteListener listener) {
            this.seekCompleteListener = listener;
      }

      public void setOnErrorListener(ErrorListener listener) {
            this.errorListener = listener;
      }

      public void setOnInfoListener(InfoListener listener) {
            this.infoListener = listener;
      }

      public float getBufferFraction() {
            return bufferFraction;
      }

      /**
       * Converts whole seconds to milliseconds in int arithmetic, e.g. 95 s gives 95000.
       */
      public long getCurrentPosition() {
            return positionSeconds * 1000;
      }

      public long getDuration() {
            return durationSeconds * 1000;
      }

      /**
       * Drops the pending id and stops the retry loop, then asks the page to release. The bridge's
       * onYouTubePlayerReleased is the callback that destroys the view.
       */
      public void release() {
            pendingDataSource = null;
            handler.removeMessages(0);
            post(new Runnable() {
                  @Override
                  public void run() {
                        loadUrl("javascript:release()");
                  }
            });
      }

      /**
       * Truncates to whole seconds. Example: with a duration of 125 s, 125900 ms gives 125 and
       * seeks to 124, while 60500 ms seeks to 60.
       */
      public void seekTo(final long milliseconds){
            post(new Runnable() {
                  @Override
                  public void run() {
                        int seconds = (int) (milliseconds / 1000);
                        // Seeking to the very end is moved back by one second.
                        loadUrl("javascript:seekTo(" + (seconds == durationSeconds ? seconds - 1 : seconds) + ")");
                  }
            });
      }

      @Override
      public void onPause() {
            super.onPause();
      }

      /**
       * Timers are resumed again because a WebView's onPause/onResume do not cover the
       * process-wide JavaScript timers.
       */
      @Override
      public void onResume() {
            super.onResume();
            resumeTimers();
      }
}
