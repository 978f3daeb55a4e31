/*
 * Keeps one process-wide connection to PlayerService in static fields. bind starts the service and
 * then binds to it with auto-create. When the connection arrives, the binder is stored and a
 * PlayerBinderEvent is posted, so code waiting on that event can call getBinder.
 */
package com.mirazo.music.player.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mirazo.music.app.App;
import com.mirazo.music.player.event.PlayerBinderEvent;
import com.bravovio.util.ServiceUtils;

import org.greenrobot.eventbus.EventBus;

public class PlayerServiceHelper {
    /**
     * Non-null only between onServiceConnected and either a disconnect or unbind.
     */
    private static PlayerService.PlayerBinder binder;
    private static ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (PlayerService.PlayerBinder) service;

            EventBus.getDefault().post(new PlayerBinderEvent());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    public static void bind() {
        if (!PlayerServiceHelper.isBound()) {
            Intent intent = new Intent(App.getInstance(), PlayerService.class);
            intent.setAction("com.mirazo.music.action");
            ServiceUtils.startService(App.getInstance(), intent);
            App.getInstance().bindService(
                    intent,
                    connection, Context.BIND_AUTO_CREATE);
        }
    }

    public static void unbind() {
        if (connection != null) {
            App.getInstance().unbindService(connection);
        }

        // Cleared here because onServiceDisconnected runs only when the connection is lost
        // unexpectedly, not when the client unbinds.
        binder = null;
    }

    public static boolean isBound() {
        return binder != null;
    }

    public static PlayerService.PlayerBinder getBinder() {
        return binder;
    }
}
