/*
 * Persists the player's playback mode and queue position in the "music_player_preference"
 * SharedPreferences file through a lazily created singleton. PlaylistManager reads both values on
 * load and writes the index after each change.
 */
package com.mirazo.music.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravovio.BaseApplication;

public class PlayerPreference {
    private SharedPreferences preferences;
    private Context context;
    private static PlayerPreference instance;

    private PlayerPreference() {
        context = BaseApplication.getInstance();
        preferences = context.getSharedPreferences("music_player_preference", Context.MODE_PRIVATE);
    }

    public static PlayerPreference getInstance() {
        if (null == instance) {
            instance = new PlayerPreference();
        }
        return instance;
    }

    public void setPlaybackMode(int playbackMode) {
        preferences.edit().putInt("last_playback_mode", playbackMode).apply();
    }

    public int getPlaybackMode() {
        // Defaults to 0, the mode in which PlaylistManager steps through the queue in order.
        return preferences.getInt("last_playback_mode", 0);
    }

    public void setPlaybackIndex(int playbackIndex) {
        preferences.edit().putInt("last_playback_index", playbackIndex).apply();
    }

    public int getPlaybackIndex() {
        // Defaults to 0, the first song of the queue; the value is not range-checked against the
        // queue size.
        return preferences.getInt("last_playback_index", 0);
    }
}
