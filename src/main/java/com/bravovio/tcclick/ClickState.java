/*
 * Holds static click-tracking values; changing the referrer or user id clears the cached key, and
 * a new referrer is also written to shared preferences.
 */
package com.bravovio.tcclick;

import android.content.Context;

class ClickState {

    private static String channel = null;
    private static String userId = null;
    private static String referrer = null;
    private static String cachedKey = null;

    static void setReferrer(Context context, String value) {
        referrer = value;
        cachedKey = null;
        ReferrerStore.saveReferrer(context, referrer);
    }

    static void setUserId(String uid) {
        userId = uid;
        cachedKey = null;
    }
}
