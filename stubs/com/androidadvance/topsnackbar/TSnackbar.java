// Stand-in for TSnackbar (com.androidadvance.topsnackbar, not served): a message bar shown at the
// top of the screen for a while. Its view is built in code; the text view has the id snackbar_text.
package com.androidadvance.topsnackbar;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class TSnackbar {
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final FrameLayout view;

    private TSnackbar(ViewGroup parent, CharSequence text) {
        this.parent = parent;
        view = new FrameLayout(parent.getContext());
        TextView textView = new TextView(parent.getContext());
        textView.setId(android.support.design.R.id.snackbar_text);
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        view.addView(textView);
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(findSuitableParent(view), text);
    }

    /** The screen's content frame above the given view, else the outermost frame found. */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return fallback;
    }

    public View getView() {
        return view;
    }

    public void show() {
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(view);
            }
        }, 2750); // LENGTH_LONG, the one length asked for
    }
}
