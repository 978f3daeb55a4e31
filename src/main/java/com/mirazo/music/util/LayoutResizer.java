/*
 * Resizes an activity's content view so it fits the part of the window left visible, such as when
 * the soft keyboard covers the lower screen. The constructor attaches a global-layout listener. On
 * each layout pass the listener compares the visible display frame with the root view height. It
 * then sets the content height to the visible height or back to the height seen at the first
 * layout.
 */
package com.mirazo.music.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class LayoutResizer {
    private View contentView;
    private Activity activity;
    private FrameLayout.LayoutParams contentParams;
    private boolean firstLayout = true;
    /**
     * Recorded at the first layout pass and restored whenever nothing covers the window.
     */
    private int originalHeight;

    private boolean enabled = true;
    private int statusBarHeight;
    /**
     * Starts at 0, so the first layout pass always runs a resize.
     */
    private int lastVisibleHeight;

    public LayoutResizer(Activity mActivity) {
        // The status-bar height is looked up from the platform "status_bar_height" dimension
        // rather than measured.
        int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = mActivity.getResources().getDimensionPixelSize(resourceId);

        activity = mActivity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // Only the first child of android.R.id.content is resized, so the activity's layout must
        // be set before this constructor runs.
        contentView = content.getChildAt(0);

        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!enabled) {
                    return;
                }
                if (firstLayout) {
                    originalHeight = contentView.getHeight();
                    firstLayout = false;
                }
                LayoutResizer.this.resize();
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void resize() {
        int visibleHeight = computeVisibleHeight();
        // Skips work when the visible height has not changed. This stops requestLayout from
        // retriggering this listener endlessly.
        if (visibleHeight != lastVisibleHeight) {
            int rootHeight = contentView.getRootView().getHeight();
            int differenceToTrueHeight;
            if ((differenceToTrueHeight = rootHeight - visibleHeight) > 0) {
                //inputting brings up a half screen
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    // rootHeight - difference equals the visible height. For example, with root
                    // 1920 and visible 1100, the content becomes 1100 plus the status bar height
                    // on API levels above KitKat.
                    contentParams.height = rootHeight - differenceToTrueHeight + statusBarHeight;
                } else {
                    contentParams.height = rootHeight - differenceToTrueHeight;
                }
            } else {
                // Nothing covers the window, so the height recorded at first layout is restored.
                contentParams.height = originalHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private int computeVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    public void enable() {
        enabled = true;
    }
}
