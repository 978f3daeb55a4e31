/*
 * Runs a paged network list. Each instance owns an EventBus, passes it to requestFirstPage and
 * requestMorePage, and receives ListResult and RequestError events on the main thread.
 * onViewCreated reads the two service codes from the subclass, builds the list and wires
 * pull-to-refresh, retry and load-more before starting the first load. Results replace the adapter
 * data and set the load-more state, and errors are routed by service code to the first-page or the
 * load-more path.
 */
package com.mirazo.music.app.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.widget.EmptyLayout;
import com.bravovio.web.ListResult;
import com.bravovio.web.RequestError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class SimpleWebRecyclerFragment<T> extends BackNavigationFragment {
    @BindView(R.id.swipeLayout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recycler)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.empty_layout)
    protected EmptyLayout mEmptyLayout;

    protected BaseQuickAdapter<T, BaseViewHolder> adapter;
    protected EventBus eventBus;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Both codes are read in onViewCreated and compared with RequestError.serviceCode; until then
     * they hold 0.
     */
    private int resultCode;
    private int resultMoreCode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // There is one bus per instance, reused across re-attach. It is registered on every attach
        // and unregistered in onDetach.
        if (eventBus == null) {
            eventBus = new EventBus();
        }
        registerBus(eventBus);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterBus(eventBus);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(RequestError requestError) {
        LogUtil.debug(getLogTag(), "onRequestError: " + requestError.serviceCode);
        // An answer for a destroyed view is dropped; a new view loads again.
        if (getView() == null) {
            return;
        }
        // A first-page failure stops the spinner, empties the list and shows EmptyLayout type 1. A
        // load-more failure only calls adapter.loadMoreFail() and keeps the rows already shown.
        if (requestError.serviceCode == resultCode) {
            mSwipeRefreshLayout.setRefreshing(false);
            adapter.setNewData(null);
            mEmptyLayout.setEmptyType(1);
        }else if (requestError.serviceCode == resultMoreCode) {
            adapter.loadMoreFail();
        }else {
            // Any other code is a hard failure, so every request sent on this bus must use one of
            // the two codes.
            throw new IllegalStateException("you must handle request error status！ServiceCode ="+requestError.serviceCode);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultCode = getResultCode();
        resultMoreCode = getResultMoreCode();
        LogUtil.debug(getLogTag(), "onViewCreated: SERVICE_GET_API_RESULT = " + resultCode);
        LogUtil.debug(getLogTag(), "onViewCreated: SERVICE_GET_API_RESULT_MORE = " + resultMoreCode);
        layoutManager = createLayoutManager();
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = createAdapter();
        if (createItemDecoration() != null) {
            mRecyclerView.addItemDecoration(createItemDecoration());
        }

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                T t = (T) adapter.getData().get(position);
                SimpleWebRecyclerFragment.this.onItemClick(t,position);
            }
        });

        // Load-more is wired only when isLoadMoreEnabled() is true, and it passes the same
        // per-instance bus to requestMorePage.
        if (isLoadMoreEnabled()) {
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    requestMorePage(eventBus);
                }
            },mRecyclerView);
        }

        mRecyclerView.setAdapter(adapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SimpleWebRecyclerFragment.this.onRefresh();
            }
        });

        mEmptyLayout.setOnRetryClickListener(new EmptyLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                onRefresh();
            }
        });
        // The first load calls requestData() rather than requestFirstPage(), and it turns on the
        // spinner without clearing rows or changing the empty view.
        startInitialLoad();
    }

    protected abstract void onItemClick(T t,int position);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_simple_recycler;
    }

    protected abstract void requestData();

    protected abstract int getResultCode();

    protected abstract int getResultMoreCode();

    protected abstract BaseQuickAdapter<T, BaseViewHolder> createAdapter();

    protected void startInitialLoad() {
        mSwipeRefreshLayout.setRefreshing(true);
        requestData();
    }

    /**
     * Runs on pull-to-refresh: it sets EmptyLayout type 4, clears the rows, shows the spinner and
     * asks for page one on this bus.
     */
    protected void onRefresh() {
        mEmptyLayout.setEmptyType(4);
        adapter.setNewData(null);
        mSwipeRefreshLayout.setRefreshing(true);
        requestFirstPage(eventBus);
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    protected abstract void requestFirstPage(EventBus eventBus);

    protected abstract void requestMorePage(EventBus eventBus);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPageRequestResult(ListResult<T> result) {
        // result.items must not be null, since its size is read without a check.
        LogUtil.debug(getLogTag(),"result: "+result.toString());
        if (getView() == null) {
            return;
        }
        mSwipeRefreshLayout.setRefreshing(false);

        // An empty page disables pull-to-refresh and shows type 3, but it leaves any rows already
        // in the adapter.
        if (result.items.size() == 0) {
            mSwipeRefreshLayout.setEnabled(false);
            mEmptyLayout.setEmptyType(3);
        }else {
            mEmptyLayout.setEmptyType(4);
            adapter.setNewData(result.items);
            // A page shorter than 20, such as 12, also gets adapter.loadMoreEnd(true). A full 20 does not.
            if (result.items.size() < 20){
                adapter.loadMoreEnd(true);
            }
        }

        // This runs after the size check, so both calls can happen. A 12-item page with hasMore
        // true gets loadMoreEnd(true) and then loadMoreComplete(); with hasMore false it gets
        // loadMoreEnd(true) and then loadMoreEnd(false).
        if (!result.hasMore) {
            adapter.loadMoreEnd(false);
        }else {
            adapter.loadMoreComplete();
        }
    }
}
