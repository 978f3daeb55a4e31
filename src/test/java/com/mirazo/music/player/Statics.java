package com.mirazo.music.player;

import com.mirazo.music.app.floatwindow.FloatWindowSettings;
import com.mirazo.music.app.floatwindow.NotificationHelper;
import com.mirazo.music.player2.PlaylistManager;
import com.mirazo.music.preference.FloatWindowPreference;
import com.mirazo.music.preference.PlayerPreference;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Robolectric keeps static fields from test to test, while each test has a new application:
 * forgets what the player's singletons hold.
 */
class Statics {
    static void reset() throws Exception {
        set(PlaylistManager.class, "initialized", false);
        set(PlaylistManager.class, "playlist", new ArrayList<>());
        set(PlaylistManager.class, "currentIndex", 0);
        set(PlayerPreference.class, "instance", null);
        set(FloatWindowPreference.class, "instance", null);
        FloatWindowSettings.setBackgroundEnabled(true);
        NotificationHelper.setNotificationVisible(true);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
