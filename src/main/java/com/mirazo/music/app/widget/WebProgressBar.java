/*
 * Thin horizontal bar drawn as one coloured child view whose width follows a 0 to 100 progress
 * value. setProgress turns the percentage into a pixel width, and measureContent fixes the bar
 * height and the pixels per percent. The measure and layout passes then size the child at that
 * width and place it from the left edge.
 */
package com.mirazo.music.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.mirazo.music.R;
import com.mirazo.music.layout.BaseLayout;

public class WebProgressBar extends BaseLayout {

    private View progressView;          //进度view
    private Rect progressRect;

    private int progress = 0;    //百分比
    private int unitWidth = 0;   //每%对应的像素
    private int progressWidth = 0;    //当前进度值对应的像素宽度
    public WebProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressView = new View(getContext());
        addView(progressView);

        progressView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

    }

    @Override
    public void measureContent() {
        measuredHeight = paddingVerySmall;
        // This is integer division. A screenWidth of 1080 gives 10 px per percent, so a progress
        // of 50 gives 500 px.
        unitWidth = screenWidth / 100;
    }

    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {
        progressRect.left = 0;              //从左边开始
        progressRect.right = progressRect.left + progressWidth;
        progressRect.top = 0;               //填充整个控件
        progressRect.bottom = progressRect.top + measuredHeight;
    }

    @Override
    public void createRects() {
        // progressRect exists only once this runs, and layoutContent writes into it.
        progressRect = new Rect();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        layoutInRect(progressView, progressRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The child is measured at exactly progressWidth by measuredHeight, matching the rect set
        // in layoutContent.
        measureExactly(progressView, progressWidth, measuredHeight);

        // The bar always reports screenWidth as its width, not the width the parent offers.
        setMeasuredDimension(screenWidth, measuredHeight);
    }

    public void setProgress(int progress){
        this.progress = progress;

        //是否已经读完
        if (progress < 100){
            progressWidth = unitWidth * this.progress;
        }else {
            progressWidth = screenWidth;
        }

        requestRelayout();
        invalidate();
    }

}
