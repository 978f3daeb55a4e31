/*
 * Registers one broadcast receiver for screen-on, screen-off and user-present broadcasts as soon
 * as it is constructed, and relays each broadcast to every listener added so far, in the order
 * they were added. The receiver stays registered on the given context until stop(), which
 * unregisters it and drops all listeners. Call stop() once, before that context goes away, because
 * Android refuses to unregister a receiver that is not registered.
 */
package com.mirazo.music.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the screen turning on, off and being unlocked, from creation until stop(), and tells
 * its listeners.
 */
public class StateMonitor {

    public interface StateListener {
        void onScreenOn();

        void onScreenOff();

        void onScreenUnlocked();
    }

    private final Context context;
    private final List<StateListener> listeners = new ArrayList<>();

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An action other than the three filtered ones calls no listener, and with no
            // listeners a broadcast does nothing.
            for (StateListener listener : listeners) {
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    listener.onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    listener.onScreenUnlocked();
                }
            }
        }
    };

    public StateMonitor(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Because registration happens here, broadcasts that arrive before the first addListener
        // reach nobody.
        context.registerReceiver(screenReceiver, filter);
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public void stop() {
        context.unregisterReceiver(screenReceiver);
        listeners.clear();
    }
}
