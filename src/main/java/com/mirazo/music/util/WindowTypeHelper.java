/*
 * Chooses the window type for the player window. An overlay type is used when the floating-window
 * setting is on and the app holds overlay permission. Otherwise an ordinary application window is
 * used, which stays tied to the app's own windows.
 */
package com.mirazo.music.util;

import android.os.Build;
import android.view.WindowManager;

import com.mirazo.music.app.App;
import com.mirazo.music.player.permission.OverlayPermissionChecker;
import com.mirazo.music.preference.FloatWindowPreference;

public class WindowTypeHelper {
    public static int getWindowType() {
        // The permission is checked against the application context, not an activity.
        if (FloatWindowPreference.getInstance().isFloatWindowEnabled() && OverlayPermissionChecker.getInstance().hasPermission(App.getInstance())
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android O and later accept only TYPE_APPLICATION_OVERLAY for overlay windows;
                // every older version gets TYPE_PHONE.
                return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                return WindowManager.LayoutParams.TYPE_PHONE;
            }
        } else {
            return WindowManager.LayoutParams.TYPE_APPLICATION;
        }
    }
}
