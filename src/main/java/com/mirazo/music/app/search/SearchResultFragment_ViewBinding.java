/*
 * Binds SearchResultFragment's tab layout, pager and empty layout from the root view. Each lookup
 * is required, so a missing or wrongly typed view fails at bind time. There are no listeners, so
 * unbind only nulls the three fields, and it throws IllegalStateException if called a second time.
 */
package com.mirazo.music.app.search;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;

import com.mirazo.music.R;
import com.mirazo.music.app.widget.EmptyLayout;

public class SearchResultFragment_ViewBinding implements Unbinder {
  private SearchResultFragment target;

  public SearchResultFragment_ViewBinding(SearchResultFragment target, View source) {
    this.target = target;

    target.mTabLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    target.mEmptyLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", EmptyLayout.class);
  }

  @Override
  public void unbind() {
    SearchResultFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mEmptyLayout = null;
  }
}
