/*
 * Connects SimpleWebRecyclerFragment's three @BindView fields. The constructor looks up
 * swipeLayout, recycler and empty_layout in the source view and assigns them to the target, and
 * unbind sets all three back to null.
 */
package com.mirazo.music.app.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirazo.music.R;
import com.mirazo.music.app.widget.EmptyLayout;

public class SimpleWebRecyclerFragment_ViewBinding implements Unbinder {
  private SimpleWebRecyclerFragment target;

  public SimpleWebRecyclerFragment_ViewBinding(SimpleWebRecyclerFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the error message
    // names the field.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", EmptyLayout.class);
  }

  @Override
  public void unbind() {
    SimpleWebRecyclerFragment target = this.target;
    // Throws on a second call, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEmptyLayout = null;
  }
}
