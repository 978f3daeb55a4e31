/*
 * Auto-scrolling home banner. setData stores the items, shows the view, rebuilds one indicator dot
 * per item and refreshes the pager. The adapter reports a near-endless page count and maps each
 * page to an item by modulo, so the pager can keep moving right, and each page change selects the
 * matching dot. A handler message 9 scrolls one page right and reposts itself every 5000 ms;
 * attaching to the window restarts that chain and detaching stops it. Tapping a page opens the
 * item's clickUrl and records a click event with the item's index.
 */
package com.mirazo.music.app.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mirazo.music.R;
import com.mirazo.music.api.MusicStats;
import com.mirazo.music.app.main.model.ApiHomepageResult;
import com.bravovio.deeplink.DeepLinkDispatcher;
import com.bravovio.image.CropImageDisplayer;
import com.bravovio.image.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeBannerView extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private BannerAdapter pagerAdapter;
    private ViewPager viewPager;
    LinearLayout indicatorContainer;
    /**
     * This is null until setData receives a non-empty list. The adapter, the indicators and
     * onPageSelected all read it.
     */
    List<ApiHomepageResult.ApiHomePage.ApiHomePageItem> items;

    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorMargin;

    /**
     * The handler holds the view weakly, so a pending message does not keep a detached banner
     * reachable.
     */
    private AutoScrollHandler autoScrollHandler = new AutoScrollHandler(this);

    /**
     * Field initialisers run after the RelativeLayout constructor returns, so getContext() already
     * gives the context here.
     */
    private BannerLayout bannerLayout = new BannerLayout(getContext());

    private static class AutoScrollHandler extends Handler {
        WeakReference<HomeBannerView> viewRef;
        AutoScrollHandler(HomeBannerView view){
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A cleared reference drops the message, which ends the chain.
            HomeBannerView view = viewRef.get();
            if (view != null) {
                switch (msg.what) {
                    case 9: {
                        // Each message scrolls one page right and posts the next one, so the chain
                        // repeats until its messages are removed.
                        view.viewPager.arrowScroll(ViewPager.FOCUS_RIGHT);
                        view.autoScrollHandler.sendEmptyMessageDelayed(9, 5000);
                        break;
                    }
                }
            }
        }
    }

    public HomeBannerView(Context context) {
        this(context, null);
    }

    public HomeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        addView(bannerLayout);

        viewPager = bannerLayout.viewPager;
        viewPager.setSoundEffectsEnabled(false);
        indicatorContainer = bannerLayout.indicatorContainer;

        pagerAdapter = new BannerAdapter();

        viewPager.setAdapter(pagerAdapter);

        // Swaps in ViewPagerScroller, so each page change animates over its fixed 1200 ms whatever
        // duration the pager asks for.
        new ViewPagerScroller(getContext()).injectScroller(viewPager);
        viewPager.addOnPageChangeListener(this);

        // The banner stays hidden until setData receives a non-empty list.
        setVisibility(GONE);
    }

    private void initIndicators() {
        indicatorWidth = getResources().getDimensionPixelOffset(R.dimen.home_banner_indicator_size);
        indicatorHeight = getResources().getDimensionPixelOffset(R.dimen.home_banner_indicator_size);
        indicatorMargin = getResources().getDimensionPixelOffset(R.dimen.home_banner_indicator_margin);

        indicatorContainer.removeAllViews();

        // The container was emptied just before this loop, so calling setData again replaces the
        // dots rather than adding to them.
        for (int i = 0; i < items.size(); i++) {
            ImageView dot = (ImageView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_home_pager_radio, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    indicatorWidth, indicatorHeight);
            params.leftMargin = indicatorMargin;
            params.rightMargin = indicatorMargin;
            params.gravity = Gravity.CENTER;
            indicatorContainer.addView(dot, i, params);
        }

        // The first dot starts selected. With a non-empty list it always exists.
        View firstDot = indicatorContainer.getChildAt(0);
        if (firstDot != null) {
            firstDot.setSelected(true);
        }

        // The strip width depends on the dot count, so the banner layout must be measured again.
        bannerLayout.requestRelayout();

        // Clearing first keeps a reload from starting a second scroll chain.
        autoScrollHandler.removeMessages(9);
        autoScrollHandler.sendEmptyMessageDelayed(9, 5000);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        int count = indicatorContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = indicatorContainer.getChildAt(i);
            view.setSelected(false);
        }

        // Clears every dot, then selects the one for position modulo the item count. For example,
        // with 3 items, page 7 selects dot 1.
        ImageView imageView = (ImageView) indicatorContainer.getChildAt(position % items.size());
        if (imageView != null) {
            imageView.setSelected(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrollHandler != null) {
            // Pending messages are removed before a fresh one is posted, so reattaching never runs
            // two chains.
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler.sendEmptyMessageDelayed(9, 5000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (autoScrollHandler != null) {
            // Removing the pending message ends the chain while the banner is off the window.
            autoScrollHandler.removeCallbacksAndMessages(null);
        }
    }

    public void setData(List<ApiHomepageResult.ApiHomePage.ApiHomePageItem> items) {
        // Null or empty data is ignored, leaving the previous items and visibility unchanged.
        if (items == null || items.size() == 0) {
            return;
        }
        this.items = items;
        setVisibility(VISIBLE);
        initIndicators();
        pagerAdapter.notifyDataSetChanged();
    }

    private class BannerAdapter extends PagerAdapter {

        private int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getCount() {
            // A near-endless count lets the pager keep moving right; each position maps to an item
            // by modulo of the item count. Without items there is no page.
            return getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone, so notifyDataSetChanged destroys and re-creates all
            // visible pages with the new items.
            return POSITION_NONE;
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tags set in instantiateItem carry the item and its index in items.
                ApiHomepageResult.ApiHomePage.ApiHomePageItem item = (ApiHomepageResult.ApiHomePage.ApiHomePageItem) v.getTag();
                DeepLinkDispatcher.openLink(getContext(), item.clickUrl);
                // The stats event records the index in items, not the pager position.
                int realPosition = (Integer) v.getTag(R.id.tag_real_position);
                MusicStats.trackBannerClick(getContext(), new MusicStats.BannerClick(String.valueOf(item.id), item.title, item.image, item.clickUrl, String.valueOf(realPosition)));
            }
        };

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());

            // Maps the near-endless pager position to an item. For example, with 4 items, position
            // 10 uses items.get(2).
            int realPosition = position % getItemCount();
            ApiHomepageResult.ApiHomePage.ApiHomePageItem item = items.get(realPosition);
            ImageLoader.load(item.image, CropImageDisplayer.getInstance(), imageView, R.drawable.default_image_shape);
            imageView.setTag(item);
            imageView.setTag(R.id.tag_real_position, realPosition);
            imageView.setOnClickListener(itemClickListener);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView returned by instantiateItem, which isViewFromObject
            // matches by identity.
            container.removeView((View) object);
        }
    }
}
