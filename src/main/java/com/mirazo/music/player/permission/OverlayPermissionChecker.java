package com.mirazo.music.player.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Tells whether the app may draw its player window over other apps, and sends the user to the
 * system screen that grants it.
 */
public class OverlayPermissionChecker {

    private static final OverlayPermissionChecker instance = new OverlayPermissionChecker();

    public static OverlayPermissionChecker getInstance() {
        return instance;
    }

    public boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public void requestPermission(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
