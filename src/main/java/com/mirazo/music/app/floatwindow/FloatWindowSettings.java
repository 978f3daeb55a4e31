package com.mirazo.music.app.floatwindow;

/**
 * How the player's float window (AppSession) behaves while the app is in the background.
 */
public class FloatWindowSettings {
    private static boolean backgroundEnabled = true;
    private static boolean windowVisible = false;

    /** Whether the window may go on showing over other apps while the app is in the background. */
    public static void setBackgroundEnabled(boolean enabled) {
        backgroundEnabled = enabled;
    }

    public static boolean isBackgroundEnabled() {
        return backgroundEnabled;
    }

    /** Whether the window shows over other apps now; false while the app is in the foreground. */
    public static void setWindowVisibility(boolean visible) {
        windowVisible = visible;
    }

    public static boolean isWindowVisible() {
        return windowVisible;
    }
}
