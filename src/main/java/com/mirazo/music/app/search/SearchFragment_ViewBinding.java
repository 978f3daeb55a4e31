/*
 * Binds SearchFragment's toolbar and recycler fields to views found by id under the given root, in
 * ButterKnife's Unbinder form. The constructor fills both fields and fails if a view is missing or
 * has the wrong type; unbind clears them and may run only once.
 */
package com.mirazo.music.app.search;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirazo.music.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    // A second unbind throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped first, so any later unbind call sees null and fails.
    this.target = null;

    target.mToolbar = null;
    target.mRecyclerView = null;
  }
}
