/*
 * Shows an A-to-Z singer list in a recycler view. Rows are grouped by sticky letter headers, and a
 * side bar jumps straight to a letter. SingerApi loads the list through a private EventBus,
 * registered in onAttach and unregistered in onDetach. The result handler flattens the response
 * pages into the singers list and hands it to SingerAdapter. Tapping a singer opens
 * SingerDetailFragment in MainActivity, and a failed load offers retry through the empty layout.
 */
package com.mirazo.music.app.singer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.mirazo.music.R;
import com.mirazo.music.app.base.BackNavigationFragment;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.main.MainActivity;
import com.mirazo.music.app.singer.adapter.SingerAdapter;
import com.mirazo.music.app.singer.api.SingerApi;
import com.mirazo.music.app.singer.model.ApiSingerResult;
import com.mirazo.music.app.widget.EmptyLayout;
import com.mirazo.music.app.widget.SideBar;
import com.bravovio.web.RequestError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingerIndexFragment extends BackNavigationFragment {

    public static final String logTag = LogUtil.getTag(SingerIndexFragment.class);

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    private SingerAdapter adapter;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.sidebar)
    SideBar mSideBar;
    @BindView(R.id.sidebar_dialog)
    TextView mSideBarDialog;
    @BindView(R.id.empty_layout)
    EmptyLayout mEmptyLayout;

    private EventBus eventBus;
    List<ApiSingerResult.ApiSingerPage.Singer> singers;

    public static SingerIndexFragment newInstance() {
        SingerIndexFragment fragment = new SingerIndexFragment();
        Bundle bundle = new Bundle();
        // Sets the flag under the key "EXTRA_PADDING_STATUS_BAR"; nothing in this file reads it
        // back.
        bundle.putBoolean("EXTRA_PADDING_STATUS_BAR", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the letter popup on return, so a popup left showing from an earlier touch is
        // cleared. The check skips the call when no view is bound.
        if (mSideBarDialog != null) {
            mSideBarDialog.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created once and reused on reattach, so results posted to the existing bus still arrive.
        if (eventBus == null) {
            eventBus = new EventBus();
        }
        registerBus(eventBus);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_singer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
        mToolbar.setTitle(R.string.singer);

        mSideBar.setTextView(mSideBarDialog);
        adapter = new SingerAdapter();
        // Kept final and local because the side-bar listener below scrolls it.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        // 头部
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        mRecyclerView.addItemDecoration(headersDecor);
        mRecyclerView.setAdapter(adapter);

        // 快速检索索引
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(final String letter) {
                // Only the first character of the touched letter is used; the adapter answers -1
                // when no section starts with it.
                int position = adapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    // Offset 0 puts the first singer of the section at the top of the list; a -1
                    // result above leaves the scroll where it is.
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });

        adapter.setOnSingerClickListener(new SingerAdapter.OnSingerClickListener() {
            @Override
            public void onSingerClick(ApiSingerResult.ApiSingerPage.Singer singer) {
                SingerIndexFragment.this.castHostActivity(MainActivity.class)
                        .replaceContentFragment(SingerDetailFragment.newInstance(singer.singerId),
                                SingerDetailFragment.logTag);
            }
        });

        mEmptyLayout.setOnRetryClickListener(new EmptyLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // Resets the empty layout to type 4 and shows the spinner before re-requesting,
                // the same state as the first load below.
                mEmptyLayout.setEmptyType(4);
                mSwipeRefreshLayout.setRefreshing(true);
                SingerApi.loadSingers(eventBus);
            }
        });

        // The spinner stays on until getApiSingerResult or the 98 branch of onRequestError turns
        // it off.
        mSwipeRefreshLayout.setRefreshing(true);
        SingerApi.loadSingers(eventBus);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getApiSingerResult(ApiSingerResult singerResult) {
        mSideBar.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setRefreshing(false);
        // Pull-to-refresh is disabled after the first result, so the swipe layout only serves as a
        // load spinner.
        mSwipeRefreshLayout.setEnabled(false);

        mEmptyLayout.setEmptyType(4);
        // Rebuilds the field list first, because the adapter is then handed that same list object.
        updateSingers(singerResult);
        adapter.setSingers(singers);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterBus(eventBus);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(final RequestError error) {
        LogUtil.debug(logTag, "onRequestError: " + error.toString());
        // Only errors with service code 98 stop the spinner and switch the layout; any other error
        // is just logged, and the spinner keeps running.
        if (error.serviceCode == 98) {
            mSwipeRefreshLayout.setRefreshing(false);
            mEmptyLayout.setEmptyType(1);
        }
    }

    private void updateSingers(ApiSingerResult singerResult) {
        // The list is created once and then reused, so every result refills the same instance.
        if (null == singers) {
            singers = new ArrayList<>();
        }

        // Cleared before refilling, so a second result replaces the rows instead of appending
        // them.
        singers.clear();
        for (ApiSingerResult.ApiSingerPage page : singerResult.pages) {
            String fIndex = page.fIndex;
            for (ApiSingerResult.ApiSingerPage.Singer singer : page.singers) {
                // Tags each singer with its page's index letter. For example, pages A:[x, y] and
                // B:[z] flatten to [x(A), y(A), z(B)].
                singer.setSortLetters(fIndex);
                singers.add(singer);
            }
        }
    }
}
