/*
 * Abstract WebView base that implements PlayerListeners, whose only members are nested listener
 * types. It supplies fixed defaults for media-player-style methods: zeros for sizes, durations and
 * ids, null for the data source, and no-ops for setters. A subclass then overrides only what its
 * page can report.
 */
package com.mirazo.youtube.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.webkit.WebView;

import java.io.FileDescriptor;

public abstract class YouTubePlayerBase extends WebView implements PlayerListeners {


      private final static String tag = YouTubePlayerBase.class.getCanonicalName();


      public YouTubePlayerBase(Context context) {
            super(context);
      }


      /**
       * Video size and sample aspect ratio always come back as 0 here, and YouTubePlayer does not
       * override them.
       */
      public int getVideoWidth() {
            return 0;
      }

      public int getVideoHeight() {
            return 0;
      }

      public int getVideoSarNum() {
            return 0;
      }

      public int getVideoSarDen() {
            return 0;
      }

      public void setAudioStreamType(int streamtype) {
      }

      public void setKeepInBackground(boolean keepInBackground) {
      }

      public long getVideoCachedDuration(){
            return 0;
      }

      public long getAudioCachedDuration(){
            return 0;
      }

      public int getAudioSessionId(){
            return 0;
      }

      public void setSurface(Surface surface) {
      }

      public void setDisplay(SurfaceHolder sh) {
      }

      /**
       * This descriptor overload does nothing. YouTubePlayer's String overload is the one that
       * loads video ids.
       */
      public void setDataSource(FileDescriptor fd) {

      }

      public String getDataSource() {
            return null;
      }

      public void setOnVideoSizeChangedListener(PlayerListeners.VideoSizeChangedListener listener) {

      }

      public void setLogEnabled(boolean enabled) {

      }
}
