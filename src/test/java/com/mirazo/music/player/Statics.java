package com.mirazo.music.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.mirazo.music.app.floatwindow.FloatWindowSettings;
import com.mirazo.music.app.floatwindow.NotificationHelper;
import com.mirazo.music.app.session.AppSession;
import com.mirazo.music.player.service.PlayerService;
import com.mirazo.music.player.service.PlayerServiceHelper;
import com.mirazo.music.player2.PlaylistManager;
import com.mirazo.music.preference.FloatWindowPreference;
import com.mirazo.music.preference.PlayerPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Robolectric keeps static fields from test to test, while each test has a new application:
 * forgets what the player's singletons hold, and starts and stops the player service around a test.
 */
public class Statics {
    public static void reset() throws Exception {
        set(PlaylistManager.class, "initialized", false);
        set(PlaylistManager.class, "playlist", new ArrayList<>());
        set(PlaylistManager.class, "currentIndex", 0);
        set(PlayerPreference.class, "instance", null);
        set(FloatWindowPreference.class, "instance", null);
        FloatWindowSettings.setBackgroundEnabled(true);
        NotificationHelper.setNotificationVisible(true);
    }

    /** The player service, started and bound as the splash screen binds it. */
    public static ServiceController<PlayerService> startPlayer() throws Exception {
        reset();
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, new Intent()).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.get().onBind(null));
        return service;
    }

    /** Once the activity is destroyed: the service stops, and its playback task ends before another test starts its own (they share a lock). */
    public static void stopPlayer(ServiceController<PlayerService> service) throws Exception {
        AppSession.dismissFloatWindow();
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackTask task = ((PlayerService.PlayerBinder) service.get().onBind(null)).getPlayer();
        service.destroy();
        for (int i = 0; i < 500 && !task.isCancelled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(task.isCancelled());
        PlayerServiceHelper.unbind();
        reset();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
