/*
 * Reports the screen an activity is showing to Firebase Analytics, fetching the analytics instance
 * for that activity on each call.
 */
package com.mirazo.music.analytics;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * 跟踪统计
 */
public class AnalyticsTracker {
    public static void trackScreen(Activity activity, String screenName) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }
}
