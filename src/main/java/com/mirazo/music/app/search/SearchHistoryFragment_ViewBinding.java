/*
 * Binds SearchHistoryFragment to its view: the base-class binding runs first, then the tag flow
 * layout and hot-search title are looked up as required views, and debouncing click listeners are
 * attached. Both tv_search_hot and tv_search_history call searchHistoryClick, and ic_delete calls
 * deleteAllClick. The clicked views are kept in fields so unbind can remove their listeners.
 * unbind works once, clears the fields and listeners, and hands over to the base class last.
 */
package com.mirazo.music.app.search;

import android.view.View;
import android.widget.TextView;

import com.mirazo.music.R;
import com.mirazo.music.app.base.SimpleDbRecyclerFragment_ViewBinding;
import com.mirazo.music.app.widget.flowlayout.TagFlowLayout;

public class SearchHistoryFragment_ViewBinding extends SimpleDbRecyclerFragment_ViewBinding {
  private SearchHistoryFragment target;

  private View tvSearchHotView;

  private View icDeleteView;

  private View tvSearchHistoryView;

  public SearchHistoryFragment_ViewBinding(final SearchHistoryFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mTagFlowLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tag_group, "field 'mTagFlowLayout'", TagFlowLayout.class);
    // tv_search_hot is both a field and a click target, so it is found once as a View and then
    // cast for the field.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.tv_search_hot, "field 'mTvHotSearch' and method 'searchHistoryClick'");
    target.mTvHotSearch = butterknife.internal.Utils.castView(view, R.id.tv_search_hot, "field 'mTvHotSearch'", TextView.class);
    tvSearchHotView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.searchHistoryClick();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.ic_delete, "method 'deleteAllClick'");
    icDeleteView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteAllClick();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.tv_search_history, "method 'searchHistoryClick'");
    tvSearchHistoryView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.searchHistoryClick();
      }
    });
  }

  @Override
  public void unbind() {
    SearchHistoryFragment target = this.target;
    // A second unbind call fails here, since target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTagFlowLayout = null;
    target.mTvHotSearch = null;

    tvSearchHotView.setOnClickListener(null);
    tvSearchHotView = null;
    icDeleteView.setOnClickListener(null);
    icDeleteView = null;
    tvSearchHistoryView.setOnClickListener(null);
    tvSearchHistoryView = null;

    // Base-class bindings are released only after this class's own fields and listeners.
    super.unbind();
  }
}
