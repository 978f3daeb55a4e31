/*
 * Public entry points that pass the referrer and the user id straight on to ClickState, which
 * keeps them.
 */
package com.bravovio.tcclick;

import android.content.Context;

public class TCClick {
    private static final String TAG = TCClick.class.getCanonicalName();

    public static void setReferrer(Context context, String referrer) {
        ClickState.setReferrer(context, referrer);
    }

    public static void setUserId(String uid) {
        ClickState.setUserId(uid);
    }
}
