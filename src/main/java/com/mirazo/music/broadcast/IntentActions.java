/*
 * Holds intent action strings built from the app's package name, so each action reads as that
 * package, then ".intent.action.", then a suffix.
 */
package com.mirazo.music.broadcast;

import com.bravovio.BaseApplication;

/**
 * Intent action 字符串常量
 */

public class IntentActions {
    private static final String PACKAGE_PREFIX = BaseApplication.getAppPackage();
    private static final String ACTION_PREFIX = PACKAGE_PREFIX + ".intent.action.";

    //自定的窗口关闭事件
    public static final String WINDOW_CLOSE_ACTION = ACTION_PREFIX + "window_close";


}
