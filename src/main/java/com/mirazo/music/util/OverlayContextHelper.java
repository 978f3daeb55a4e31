/*
 * Decides whether player UI should be attached to the application context, which allows a floating
 * window to outlive the activity, or to the activity itself. The application context is chosen
 * only when the floating-window setting is on and the overlay permission is granted.
 */
package com.mirazo.music.util;

import android.app.Activity;
import android.content.Context;

import com.mirazo.music.app.App;
import com.mirazo.music.player.permission.OverlayPermissionChecker;
import com.mirazo.music.preference.FloatWindowPreference;

public class OverlayContextHelper {
    public static final String TAG = OverlayContextHelper.class.getCanonicalName();

    public static Context resolveContext(Activity activity) {
        if (FloatWindowPreference.getInstance().isFloatWindowEnabled() && OverlayPermissionChecker.getInstance().hasPermission(activity)) {
            return App.getInstance();
        }
        return activity;
    }

    public static boolean isOverlayDisabled(Activity activity) {
        // This is the exact negation of the condition in resolveContext, so it is true exactly
        // when resolveContext returns the activity.
        return !FloatWindowPreference.getInstance().isFloatWindowEnabled() || !OverlayPermissionChecker.getInstance().hasPermission(activity);
    }
}
