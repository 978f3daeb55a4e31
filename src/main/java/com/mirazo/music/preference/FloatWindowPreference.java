/*
 * Stores whether the global floating player window is enabled, in the "music_app_preference"
 * SharedPreferences file, through a lazily created singleton. The setting defaults to enabled. One
 * change listener at a time is remembered so it can be unregistered later.
 */
package com.mirazo.music.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravovio.BaseApplication;

public class FloatWindowPreference {
    private SharedPreferences preferences;
    private Context context;
    /**
     * SharedPreferences does not hold listeners strongly, so this reference keeps the registered
     * listener alive until it is unregistered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    private static FloatWindowPreference instance;

    private FloatWindowPreference() {
        context = BaseApplication.getInstance();
        preferences = context.getSharedPreferences("music_app_preference", Context.MODE_PRIVATE);
    }

    public static FloatWindowPreference getInstance() {
        if (null == instance) {
            instance = new FloatWindowPreference();
        }
        return instance;
    }

    /**
     * Only the most recent listener is remembered, so unregisterListener removes just that one.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.listener = listener;
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void setFloatWindowEnabled(boolean enable) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        preferences.edit().putBoolean("enable_global_player_float_window", enable).apply();
    }

    public void unregisterListener() {
        if (null != listener) {
            preferences.unregisterOnSharedPreferenceChangeListener(listener);
        }
    }

    public boolean isFloatWindowEnabled() {
        // Reads true when the key has never been written.
        return preferences.getBoolean("enable_global_player_float_window", true);
    }
}
