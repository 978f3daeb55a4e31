/*
 * A lazily created singleton over a private SharedPreferences file that holds the fromMarket flag.
 * The flag reads as false until a value is written.
 */
package com.mirazo.music.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravovio.BaseApplication;

public class SettingStore {
    private Context context;
    private SharedPreferences prefs;
    private static SettingStore instance;

    private SettingStore() {
        context = BaseApplication.getInstance();
        prefs = context.getSharedPreferences("music_setting_preference", Context.MODE_PRIVATE);
    }

    public static SettingStore getInstance() {
        if (instance == null) {
            instance = new SettingStore();
        }

        return instance;
    }

    public void setFromMarket(boolean fromMarket) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putBoolean("from_market", fromMarket).apply();
    }

    public boolean isFromMarket() {
        return prefs.getBoolean("from_market", false);
    }
}
