/*
 * Connects SimpleDbRecyclerFragment's @BindView fields to views. The constructor looks up recycler
 * and empty_layout in the source view and assigns them to the target, and unbind clears both
 * fields and drops the target.
 */
package com.mirazo.music.app.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirazo.music.R;
import com.mirazo.music.app.widget.EmptyLayout;

public class SimpleDbRecyclerFragment_ViewBinding implements Unbinder {
  private SimpleDbRecyclerFragment target;

  public SimpleDbRecyclerFragment_ViewBinding(SimpleDbRecyclerFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the view is missing or has another type, and the quoted
    // field name appears in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", EmptyLayout.class);
  }

  @Override
  public void unbind() {
    SimpleDbRecyclerFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyLayout = null;
  }
}
