/*
 * Sets up process-wide services at startup and turns Activity lifecycle and screen changes into
 * EventBus events. onCreate registers shutdownReceiver, starts Crashlytics, registers routes, and
 * installs an ActivityTracker and a StateMonitor. The tracker keeps every created Activity in a
 * list and keeps a started-minus-stopped counter. On foreground and background transitions it
 * posts one shared AppStatusEvent. When the window-close action arrives, the receiver uses the
 * tracker's list to finish the Activities and then kills the process.
 */
package com.mirazo.music.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.mirazo.music.app.router.RouteRegistrar;
import com.mirazo.music.broadcast.IntentActions;
import com.mirazo.music.player.event.AppStatusEvent;
import com.mirazo.music.player.event.ScreenStatusEvent;
import com.bravovio.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Fabric;
import org.greenrobot.eventbus.EventBus;

public class App extends BaseApplication {

    private static final String TAG = App.class.getCanonicalName();

    private StateMonitor stateMonitor;
    private ActivityTracker lifecycleTracker;

    private AppStatusEvent appStatusEvent;
    private int activeActivityCount;

    /**
     * Finishes the tracked Activities, then kills this process; any other action is ignored.
     */
    private BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (IntentActions.WINDOW_CLOSE_ACTION.equals(action)) {
                lifecycleTracker.finishAll();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };

    /**
     * Clean up what App created
     */
    private void releaseResources() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; that exception is swallowed here.
            unregisterReceiver(shutdownReceiver);
            stateMonitor.stop();
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Runs before onCreate. MultiDex.install must come right after super and before code from
     * secondary dex files is loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // install multi-dex scheme
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IntentActions.WINDOW_CLOSE_ACTION);
        registerReceiver(shutdownReceiver, intentFilter);

        // Set up Crashlytics
        Fabric.with(this, new Crashlytics());

        RouteRegistrar.register();

        // One AppStatusEvent instance is reused: the tracker changes its status field and reposts
        // the same object on each transition.
        appStatusEvent = new AppStatusEvent(1);
        lifecycleTracker = new ActivityTracker();
        registerActivityLifecycleCallbacks(lifecycleTracker);

        stateMonitor = new StateMonitor(getApplicationContext());
        stateMonitor.addListener(screenListener);
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so this cleanup only runs where
        // the platform invokes it, such as emulators.
        releaseResources();
        super.onTerminate();
    }

    /**
     * Maps screen callbacks to ScreenStatusEvent codes: 0 for on, 1 for off, 2 for unlocked.
     */
    private StateMonitor.StateListener screenListener = new StateMonitor.StateListener() {
        @Override
        public void onScreenOn() {
            EventBus.getDefault().post(new ScreenStatusEvent(0));
        }

        @Override
        public void onScreenOff() {
            EventBus.getDefault().post(new ScreenStatusEvent(1));
        }

        @Override
        public void onScreenUnlocked() {
            EventBus.getDefault().post(new ScreenStatusEvent(2));
        }
    };

    /**
     * Keeps the created Activities and counts the started ones
     */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        /**
         * Holds each Activity from onActivityCreated until onActivityDestroyed, so finishAll
         * reaches every one not yet destroyed.
         */
        private List<Activity> activities = new ArrayList<>();

        void finishAll() {
            for (Activity activity : activities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Switching between Activities keeps the count above zero, because the new one starts
            // before the old one stops.
            activeActivityCount += 1;

            // The first started Activity brings the app to the foreground
            if (activeActivityCount == 1) {
                appStatusEvent.status = 1;
                EventBus.getDefault().post(appStatusEvent);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activeActivityCount -= 1;

            // No started Activity left, the app went to the background
            if (activeActivityCount == 0) {
                appStatusEvent.status = 0;
                EventBus.getDefault().post(appStatusEvent);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }
    }
}
