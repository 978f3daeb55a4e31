/*
 * Checks how the app turns activity lifecycles and screen broadcasts into EventBus events. The
 * test subscribes itself to the default bus, starts and stops two activities, and sends three
 * screen broadcasts. It then compares the events it recorded, in arrival order, with the expected
 * status numbers.
 */
package com.mirazo.music.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mirazo.music.player.event.AppStatusEvent;
import com.mirazo.music.player.event.ScreenStatusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Both subscriber methods fill this list in delivery order, as "app n" or "screen n", so one
     * list checks both kinds of event and how they interleave.
     */
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onAppStatus(AppStatusEvent event) {
        posted.add("app " + event.status);
    }

    @Subscribe
    public void onScreenStatus(ScreenStatusEvent event) {
        posted.add("screen " + event.status);
    }

    /**
     * The first started activity brings the app to the foreground and the last stopped one sends it
     * to the background; screen broadcasts become ScreenStatusEvents.
     */
    @Test
    public void postsForegroundBackgroundAndScreenChanges() {
        EventBus.getDefault().register(this);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        // The expected list holds only one "app 1" and one "app 0", so the second start and the
        // first stop must post nothing.
        first.stop();
        second.stop();
        for (String action : new String[] {Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        }
        // Broadcast receivers run on the main looper, so the three screen events reach the list
        // only after it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering before the assert keeps this instance off the shared default bus even if
        // the assert fails.
        EventBus.getDefault().unregister(this);
        assertEquals(Arrays.asList("app 1", "app 0", "screen 1", "screen 0", "screen 2"), posted);
    }
}
