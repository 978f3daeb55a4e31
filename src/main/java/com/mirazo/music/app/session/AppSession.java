package com.mirazo.music.app.session;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.mirazo.music.app.floatwindow.FloatWindowSettings;
import com.mirazo.music.player.YouTubePlayerLayout;
import com.mirazo.music.player.service.PlayerService;
import com.mirazo.music.player.service.PlayerServiceHelper;
import com.mirazo.music.util.OverlayContextHelper;
import com.mirazo.music.util.WindowTypeHelper;

/**
 * Hosts the player, the YouTubePlayerLayout that plays each song's video, in the app's float
 * window: small at the bottom of the app's screens, or over the screen area of the large player,
 * and, while the app is in the background, over other apps where the float-window setting, the
 * overlay permission and FloatWindowSettings allow it (else it hides). The app has no sign-in:
 * logged in means that the player window is up, which playback needs before it starts.
 */
public class AppSession {
    private static final int SMALL_WINDOW_MARGIN_DP = 72;

    private static YouTubePlayerLayout player;
    private static WindowManager windowManager;
    private static WindowManager.LayoutParams params;
    private static boolean large;
    private static int largeHeight;
    private static boolean visible = true;
    private static boolean inBackground;

    public static boolean isActive() {
        return player != null && player.getParent() != null;
    }

    public static boolean isLoggedIn() {
        return isActive();
    }

    public static boolean isPlayerRunning() {
        return isActive();
    }

    public static boolean isFloatingShown() {
        return isActive() && visible;
    }

    public static void showFloatWindow(Activity activity, boolean isResume) {
        show(activity, isResume, false, 0);
    }

    public static void showFloatWindow(Activity activity, boolean isResume, boolean large, int height) {
        show(activity, isResume, large, height);
    }

    /**
     * Shows the window, over the large player of the given height when large, and with isResume
     * starts playback. The window is of WindowTypeHelper's type: over other apps where allowed,
     * else the activity's.
     */
    public static void show(Activity activity, boolean isResume, boolean large, int height) {
        if (!isActive()) {
            Context context = OverlayContextHelper.resolveContext(activity);
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            params = new WindowManager.LayoutParams(WindowTypeHelper.getWindowType(),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            player = new YouTubePlayerLayout(context);
        }
        AppSession.large = large;
        if (height > 0) {
            largeHeight = height;
        }
        visible = true;
        inBackground = false;
        place();
        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
        if (isResume && binder != null) {
            binder.playOrLogin();
        }
    }

    /** The large player's height changed: the window takes the player's screen area. */
    public static void updateHeight(Activity activity, int height) {
        large = true;
        largeHeight = height;
        if (isActive()) {
            place();
        }
    }

    /** Back in the foreground over the large player; a height of -1 keeps the last one. */
    public static void updateFloatWindow(Activity activity, int height) {
        inBackground = false;
        updateHeight(activity, height > 0 ? height : largeHeight);
    }

    public static void showSmallWindow() {
        inBackground = false;
        large = false;
        if (isActive()) {
            place();
        }
    }

    /** Takes the window off the large player, back to its small place. */
    public static void hide() {
        showSmallWindow();
    }

    /** The app went to the background: the window stays, small, over other apps where allowed. */
    public static void attachFloatWindow(Activity activity) {
        inBackground = true;
        large = false;
        FloatWindowSettings.setWindowVisibility(FloatWindowSettings.isBackgroundEnabled()
                && !OverlayContextHelper.isOverlayDisabled(activity));
        if (isActive()) {
            place();
        }
    }

    public static void setFloatWindowVisible(boolean visible) {
        AppSession.visible = visible;
        if (isActive()) {
            place();
        }
    }

    /** Takes the window away; the player view releases its page as it leaves the window. */
    public static void dismissFloatWindow() {
        if (isActive()) {
            windowManager.removeView(player);
        }
        player = null;
    }

    private static void place() {
        DisplayMetrics metrics = player.getResources().getDisplayMetrics();
        if (large) {
            // LargeControllerLayout's player area: the full width at 5:8, 2/5 down the free height
            params.gravity = Gravity.TOP | Gravity.START;
            params.width = metrics.widthPixels;
            params.height = params.width * 5 / 8;
            params.y = (largeHeight - params.height) * 2 / 5;
        } else {
            params.gravity = Gravity.BOTTOM | Gravity.END;
            params.width = metrics.widthPixels / 2;
            params.height = params.width * 9 / 16;
            params.y = (int) (SMALL_WINDOW_MARGIN_DP * metrics.density);
        }
        boolean shown = visible && (!inBackground || FloatWindowSettings.isWindowVisible());
        player.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (player.getParent() == null) {
            windowManager.addView(player, params);
        } else {
            windowManager.updateViewLayout(player, params);
        }
    }
}
