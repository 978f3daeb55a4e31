package com.mirazo.music.app.log;

import android.util.Log;

/**
 * define an printLn method
 */
public final class LogUtil {

    private static final int prefixLength = "music_".length();

    private static boolean debugEnabled = false;

    public static String getTag(final Class clazz) {
        return clazz.getCanonicalName();
    }

    /**
     * Joins params with no separator and appends the throwable's stack trace on a new line. With
     * exactly one param and no throwable, that param alone is logged ("null" for null).
     */
    public static void println(final String tag, final int priority, final Throwable throwable,
                                final Object... params) {
        String message;
        if (throwable == null && params != null && params.length == 1) {
            message = String.valueOf(params[0]);
        } else {
            final StringBuilder sb = new StringBuilder();
            if (params != null) {
                for (final Object part : params) {
                    sb.append(part);
                }
            }
            if (throwable != null) {
                sb.append("\n").append(Log.getStackTraceString(throwable));
            }
            message = sb.toString();
        }

        // Messages up to 2048 characters go out in one call. Longer ones go out as 2048-character
        // pieces, then the remainder; for example, 5000 characters log as 2048, 2048 and 904.
        final long length = message.length();
        if (length < 2048 || length == 2048) {
            Log.println(priority, tag, message);
        } else {
            // split long messages into chunks of 2048 characters
            while (message.length() > 2048) {
                String chunk = message.substring(0, 2048);
                message = message.substring(2048);
                Log.println(priority, tag, chunk);
            }
            Log.println(priority, tag, message);
        }
    }

    /**
     * Nothing is written unless debugEnabled is set.
     */
    public static void debug(final String tag, final Object... params) {
        if (debugEnabled) {
            println(tag, Log.DEBUG, null, params);
        }
    }
}
