/*
 * Container that stacks a ViewPager over a horizontally centred indicator strip, inflated from one
 * layout and exposed through public fields that HomeBannerView reads. measureContent works out the
 * sizes: the pager width comes from measuredWidth, the pager and strip heights come from dimension
 * resources, and the strip width comes from measuring its dots. layoutContent turns these sizes
 * into two rects, and onMeasure and onLayout apply them to the two children.
 */
package com.mirazo.music.app.widget.banner;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mirazo.music.R;
import com.mirazo.music.layout.BaseLayout;

public class BannerLayout extends BaseLayout {
    private int contentWidth;   //总宽度
    private int contentHeight;  //图片所占高度
    private int indicatorWidth;  //指示器占用宽度
    private int indicatorHeight;  //指示器占用高度
    private int totalHeight;    //总高度

    public ViewPager viewPager; //图片轮播控件
    public LinearLayout indicatorContainer; //指示器容器

    //布局
    private Rect bannerRect;
    private Rect indicatorRect;

    public BannerLayout(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_home_pager_banner, this);

        viewPager = findViewById(R.id.homepage_switcher);
        indicatorContainer = findViewById(R.id.spot_container);
    }

    @Override
    public void measureContent() {
        contentWidth = measuredWidth;
        contentHeight = getResources().getDimensionPixelSize(R.dimen.home_banner_height);

        //测量指示器所需宽度
        indicatorContainer.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(-1, View.MeasureSpec.UNSPECIFIED));

        // The strip is measured against an AT_MOST spec of contentWidth, so it gets its dots'
        // natural width up to the banner width. For example, five 20 px dots with 10 px margins on
        // each side give 200 px.
        indicatorWidth = indicatorContainer.getMeasuredWidth();
        // The strip height comes from a resource, not from the measure above.
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.home_banner_indicator_container_height);

        // A 400 px pager with a 40 px strip gives a total of 440 px.
        totalHeight = contentHeight + indicatorHeight;
    }

    @Override
    public void layoutContent(boolean changed, int l, int t, int r, int b) {
        bannerRect.left = 0;
        bannerRect.right = bannerRect.left + contentWidth;
        bannerRect.top = 0;
        bannerRect.bottom = bannerRect.top + contentHeight;

        // Centres the strip. A 1080 px banner and a 200 px strip give left 440 and right 640.
        indicatorRect.left = (measuredWidth - indicatorWidth) / 2;
        indicatorRect.right = indicatorRect.left + indicatorWidth;
        indicatorRect.bottom = totalHeight;
        // Top works out to contentHeight, so the strip sits directly under the pager.
        indicatorRect.top = indicatorRect.bottom - indicatorHeight;
    }

    @Override
    public void createRects() {
        bannerRect = new Rect();
        indicatorRect = new Rect();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Children are placed from the rects filled in layoutContent, so those must be current
        // before this runs.
        viewPager.layout(bannerRect.left, bannerRect.top, bannerRect.right, bannerRect.bottom);
        indicatorContainer.layout(indicatorRect.left, indicatorRect.top, indicatorRect.right, indicatorRect.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewPager.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY));
        // The strip is measured again, exactly at the sizes from measureContent, so its size
        // matches indicatorRect.
        indicatorContainer.measure(View.MeasureSpec.makeMeasureSpec(indicatorWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(indicatorHeight, View.MeasureSpec.EXACTLY));

        setMeasuredDimension(measuredWidth, totalHeight);
    }
}
