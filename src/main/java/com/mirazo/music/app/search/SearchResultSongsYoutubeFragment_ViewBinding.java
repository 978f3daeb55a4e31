/*
 * Binds SearchResultSongsYoutubeFragment's swipe refresh layout, recycler view and empty layout
 * from the root view, each as a required view of a fixed type, so a missing or mismatched view
 * fails when binding. unbind nulls the three fields; no listeners are attached here, so there is
 * nothing else to remove.
 */
package com.mirazo.music.app.search;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.mirazo.music.R;
import com.mirazo.music.app.widget.EmptyLayout;

public class SearchResultSongsYoutubeFragment_ViewBinding implements Unbinder {
  private SearchResultSongsYoutubeFragment target;

  public SearchResultSongsYoutubeFragment_ViewBinding(SearchResultSongsYoutubeFragment target,
      View source) {
    this.target = target;

    target.mSwipeRefreshLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", EmptyLayout.class);
  }

  @Override
  public void unbind() {
    SearchResultSongsYoutubeFragment target = this.target;
    // A second call fails here, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEmptyLayout = null;
  }
}
