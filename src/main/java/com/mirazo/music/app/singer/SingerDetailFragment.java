/*
 * Shows one singer's page: a header with image, name and song count, and tabs backed by
 * SingerPagerAdapter. The fragment owns a private EventBus, registered in onAttach and
 * unregistered in onDetach. Views are bound in onCreateView and cleared in onDestroyView.
 * onActivityCreated sets up the toolbar, retry, pager and analytics, then requests the singer
 * info. The result and error handlers fill or switch the views, so they check getView() first.
 */
package com.mirazo.music.app.singer;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mirazo.music.BaseFragment;
import com.mirazo.music.R;
import com.mirazo.music.analytics.AnalyticsTracker;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.singer.adapter.SingerPagerAdapter;
import com.mirazo.music.app.singer.api.SingerApi;
import com.mirazo.music.app.singer.model.ApiSingerInfoResult;
import com.mirazo.music.app.widget.EmptyLayout;
import com.bravovio.image.CropImageDisplayer;
import com.bravovio.image.ImageLoader;
import com.bravovio.web.RequestError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingerDetailFragment extends BaseFragment {

    public static final String logTag = LogUtil.getTag(SingerDetailFragment.class);

    Unbinder unbinder;
    private EventBus eventBus;
    private int singerId;
    private SingerPagerAdapter pagerAdapter;

    @BindView(R.id.album_art)
    ImageView mAlbumArt;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    @BindView(R.id.tv_subtitle)
    TextView mSubTitle;
    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.tab)
    TabLayout mTabLayout;
    @BindView(R.id.pager)
    ViewPager mViewPager;
    @BindView(R.id.empty_layout)
    EmptyLayout mEmptyLayout;

    public static SingerDetailFragment newInstance(final int singerId) {
        Bundle bundle = new Bundle();
        SingerDetailFragment fragment = new SingerDetailFragment();
        bundle.putInt("SINGER_DETAIL_SINGER_ID_KEY", singerId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_singer_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Creates the bus only once, so a reattached fragment keeps the same bus that its earlier
        // requests were posted to.
        if (eventBus == null) {
            eventBus = new EventBus();
        }
        // Registering here lets the @Subscribe handlers below receive events posted to this bus
        // until onDetach.
        registerBus(eventBus);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化参数
        if (getArguments() != null) {
            // Without arguments singerId stays 0, and every request then asks for singer 0.
            singerId = getArguments().getInt("SINGER_DETAIL_SINGER_ID_KEY");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化ToolBar
        setToolbar(mToolbar);
        // Shows the up arrow; the listener below routes its tap to handleBackPress.
        getHostActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPress();
            }
        });
        mToolbar.setTitle(getString(R.string.singer_detail_title));
        // 假如出现请求失败
        mEmptyLayout.setOnRetryClickListener(new EmptyLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // Switches the empty layout to type 2 before re-sending; the handlers below then
                // set type 4 on a result or type 1 on an error.
                mEmptyLayout.setEmptyType(2);
                SingerApi.loadSingerInfo(eventBus, singerId);
            }
        });
        // 加载明细
        pagerAdapter = new SingerPagerAdapter(getChildFragmentManager(), getContext(), singerId);
        // With autoRefresh true, the TabLayout follows adapter changes on the pager, so tabs still
        // appear even though the adapter is set on the next line.
        mTabLayout.setupWithViewPager(mViewPager, true);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LogUtil.debug(logTag, "onPageSelected: position = " + position);
                // Gives one analytics screen per tab; for example, selecting position 2 reports
                // "SingerDetailFragment-2".
                String screenName = SingerDetailFragment.class.getSimpleName() + "-" + position;
                AnalyticsTracker.trackScreen(SingerDetailFragment.this.getHostActivity(), screenName);
            }
        });
        // 请求歌手信息
        SingerApi.loadSingerInfo(eventBus, singerId);
    }

    /**
     * Runs on the main thread because it updates views. A result without info still sets the empty
     * layout type but leaves the header as it was. A result for a destroyed view is dropped; a new
     * view asks again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getApiSingerInfoResult(final ApiSingerInfoResult singerInfoResult) {
        LogUtil.debug(logTag, logTag, "getApiSingerInfoResult: " + singerInfoResult.toString());
        if (getView() == null) {
            return;
        }
        // Set before the null check on info, so an empty result still leaves the retry state.
        mEmptyLayout.setEmptyType(4);
        ApiSingerInfoResult.ApiSingerInfo singerInfo = singerInfoResult.info;
        if (singerInfo != null) {
            // The singer image goes through the shared cropping displayer, with
            // default_image_shape as the fallback.
            ImageLoader.load(singerInfo.imageUrl, CropImageDisplayer.getInstance(), mAlbumArt, R.drawable.default_image_shape);
            mTitle.setText(singerInfo.singerName);
            // Formats the count with the same albums_song_count string the album rows use.
            mSubTitle.setText(getString(R.string.albums_song_count, singerInfo.songCount));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with registerBus in onAttach so the detached fragment gets no further events.
        unregisterBus(eventBus);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound view, so a handler that runs after this point must not touch them
        // without the getView() check.
        unbinder.unbind();
    }

    /**
     * A failed info request shows the error state, whose tap retries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(final RequestError error) {
        LogUtil.debug(logTag, "onRequestError: " + error.toString());
        // Any RequestError posted to this bus reaches here, and the check skips views that have
        // already been cleared.
        if (getView() != null) {
            mEmptyLayout.setEmptyType(1);
        }
    }
}
