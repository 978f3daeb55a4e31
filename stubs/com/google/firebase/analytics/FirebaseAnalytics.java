// Stand-in for Firebase Analytics (com.google.firebase.analytics; analytics service, not served):
// screen views are logged locally and sent nowhere.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d("FirebaseAnalytics", "screen " + (screenName != null ? screenName : activity.getClass().getSimpleName()));
    }
}
