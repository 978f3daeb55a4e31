/*
 * Shows a list of T fed by a LiveData that the subclass supplies. onViewCreated installs the
 * layout manager and an optional item decoration. onActivityCreated then creates the adapter,
 * wires item clicks to onItemClick and observes getLiveData() with the fragment as lifecycle
 * owner. Each emitted list replaces the adapter data and sets the EmptyLayout type to 3 for an
 * empty list or 4 otherwise. A null emission sets type 2 and leaves the old rows in place.
 */
package com.mirazo.music.app.base;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.app.widget.EmptyLayout;

import java.util.List;

public abstract class SimpleDbRecyclerFragment<T> extends BackNavigationFragment {
    @BindView(R.id.recycler)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.empty_layout)
    protected EmptyLayout mEmptyLayout;

    protected BaseQuickAdapter<T, BaseViewHolder> adapter;
    protected LiveData<List<T>> liveData;
    private RecyclerView.LayoutManager layoutManager;

    protected abstract BaseQuickAdapter<T, BaseViewHolder> createAdapter();

    public abstract LiveData<List<T>> getLiveData();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here, after onViewCreated, so a subclass overriding
        // onActivityCreated must call super before it uses adapter.
        adapter = createAdapter();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Unchecked cast: the adapter's data list holds the T items given to setNewData,
                // and position indexes into it.
                T t = (T) adapter.getData().get(position);
                SimpleDbRecyclerFragment.this.onItemClick(t,position);
            }
        });
        mRecyclerView.setAdapter(adapter);
        liveData = getLiveData();
        liveData.observe(this, new Observer<List<T>>() {
            @Override
            public void onChanged(List<T> items) {
                if (items != null) {
                    if (items.isEmpty()) {
                        mEmptyLayout.setEmptyType(3);
                    }else {
                        mEmptyLayout.setEmptyType(4);
                    }
                    adapter.setNewData(items);
                }else {
                    mEmptyLayout.setEmptyType(2);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_simple_db_recycler;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutManager = createLayoutManager();
        mRecyclerView.setLayoutManager(layoutManager);
        // createItemDecoration() is called twice, once for the check and once for the value added,
        // so an override should return the same result each time.
        if (createItemDecoration() != null) {
            mRecyclerView.addItemDecoration(createItemDecoration());
        }
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    protected abstract void onItemClick(T t,int position);
}
