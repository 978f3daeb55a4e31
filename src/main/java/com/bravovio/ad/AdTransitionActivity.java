/*
 * Hosts an AdTransitionView in a layout container and relays each of its events to
 * AdEventDispatcher under the listener id from the launching intent. The activity finishes itself
 * one second after creation unless an impression cancels that timer. A failure, a close, or a
 * resume after leaving the activity finishes it at once. On destroy it drops the dispatcher
 * listener and records the type 8 show time that AdManager.isTimeToShow reads.
 */
package com.bravovio.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdTransitionActivity extends Activity {
    private Handler handler = new Handler(Looper.getMainLooper());
    private AdTransitionView adView;
    private FrameLayout container;
    private int listenerId;
    private boolean resumed = false;

    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any other queued copy, since a close can post this while another is still
            // pending, so finish runs once.
            handler.removeCallbacks(this);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // An intent without the extra uses id 0.
        listenerId = intent.getIntExtra("extra_listener_id", 0);

        setContentView(ResourceIds.layout.activity_ad_transition);
        container = findViewById(ResourceIds.id.fl_container);
        adView = new AdTransitionView(AdTransitionActivity.this);
        container.addView(adView);
        adView.setListener(new AdListener() {
            @Override
            public void onAdImpression(int index) {
                handler.removeCallbacks(finishRunnable);
                AdEventDispatcher.dispatchImpression(listenerId, index);
            }

            @Override
            public void onAdFailed(int index, int errorCode) {
                handler.removeCallbacks(finishRunnable);
                handler.post(finishRunnable);
                AdEventDispatcher.dispatchFailed(listenerId, index, errorCode);
            }

            @Override
            public void onAdInfo(String info) {
                AdEventDispatcher.dispatchInfo(listenerId, info);
            }

            @Override
            public void onAdClosed(int index) {
                handler.post(finishRunnable);
                AdEventDispatcher.dispatchClosed(listenerId, index);
            }

            @Override
            public void onAdReceived(int index) {
                AdEventDispatcher.dispatchReceived(listenerId, index);
            }

            @Override
            public void onAdClicked(int index) {
                AdEventDispatcher.dispatchClicked(listenerId, index);
            }
        });
        handler.postDelayed(finishRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdEventDispatcher.removeListener(listenerId);
        AdManager.markShown(this, null, 8);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate and only sets the flag. Any later resume means the
        // user came back, so the activity closes.
        if (resumed) {
            handler.removeCallbacks(finishRunnable);
            handler.post(finishRunnable);
        }
        resumed = true;
    }

}
