/*
 * Binds SingerIndexFragment's six view fields by id under the given root, and unbind clears them.
 * The binding keeps its target until unbind, which may run only once.
 */
package com.mirazo.music.app.singer;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirazo.music.R;
import com.mirazo.music.app.widget.EmptyLayout;
import com.mirazo.music.app.widget.SideBar;

public class SingerIndexFragment_ViewBinding implements Unbinder {
    private SingerIndexFragment target;

    public SingerIndexFragment_ViewBinding(SingerIndexFragment target, View source) {
        this.target = target;

        // Each lookup is required, and a missing or wrongly typed view throws with the field name
        // in the message.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
        target.mSideBar = Utils.findRequiredViewAsType(source, R.id.sidebar, "field 'mSideBar'", SideBar.class);
        target.mSideBarDialog = Utils.findRequiredViewAsType(source, R.id.sidebar_dialog, "field 'mSideBarDialog'", TextView.class);
        target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", EmptyLayout.class);
    }

    @Override
    public void unbind() {
        SingerIndexFragment target = this.target;
        // A second call fails here because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Resets the six fields assigned in the constructor, so the fragment drops its references
        // to the old views.
        target.mToolbar = null;
        target.mSwipeRefreshLayout = null;
        target.mRecyclerView = null;
        target.mSideBar = null;
        target.mSideBarDialog = null;
        target.mEmptyLayout = null;
    }
}
