/*
 * Gives one lazily created instance over the app's SharedPreferences file
 * com.mirazo.music_preferences, opened through BaseApplication's instance as the context. It
 * stores an ignored version code and a last-check time. Both writes use apply(), so the in-memory
 * value changes at once and the disk write happens asynchronously.
 */
package com.mirazo.music.update.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravovio.BaseApplication;

public class UpdatePrefs {

      private static UpdatePrefs instance;

      private Context context;
      private SharedPreferences prefs;

      private UpdatePrefs(){
            context = BaseApplication.getInstance();
            prefs = context.getSharedPreferences("com.mirazo.music_preferences", Context.MODE_PRIVATE);
      }

      public static UpdatePrefs getInstance(){
            if(instance == null){
                  instance = new UpdatePrefs();
            }
            return instance;
      }


      public void setIgnoreVersionCode(int code){
            prefs.edit()
                .putInt("ignore_version_code", code)
                .apply();
      }

      public void setLastCheckVersionTime(long lastCheckVersionTime) {
            prefs.edit()
                .putLong("last_check_version_time", lastCheckVersionTime)
                .apply();
      }

      /**
       * Returns 0 when no code has been stored yet.
       */
      public int getIgnoreVersionCode(){
            return prefs.getInt("ignore_version_code", 0);
      }
}
