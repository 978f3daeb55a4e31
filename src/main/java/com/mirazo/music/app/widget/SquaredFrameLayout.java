/*
 * FrameLayout that always comes out square. It measures itself and its children with the width
 * spec standing in for both width and height.
 */
package com.mirazo.music.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 自定义布局，使其能够按照比例展现
 */
public class SquaredFrameLayout extends FrameLayout {

    public SquaredFrameLayout(Context context) {
        super(context);
    }

    public SquaredFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Passing widthMeasureSpec twice ignores the offered height. For example, an exact 300 px
     * width yields an exact 300 px height, whatever height the parent allowed.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Make the height the same as the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }


}
