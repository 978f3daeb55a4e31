/*
 * Binds SingerDetailFragment's eight view fields to views found by id under the inflated root, and
 * unbind clears them again. It holds the target fragment only between construction and unbind.
 * unbind must be called at most once.
 */
package com.mirazo.music.app.singer;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirazo.music.R;
import com.mirazo.music.app.widget.EmptyLayout;

public class SingerDetailFragment_ViewBinding implements Unbinder {
    private SingerDetailFragment target;

    public SingerDetailFragment_ViewBinding(SingerDetailFragment target, View source) {
        this.target = target;

        // Each lookup is required: ButterKnife throws if the id is missing or has the wrong type,
        // and names the field in the message.
        target.mAlbumArt = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'mAlbumArt'", ImageView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
        target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'mSubTitle'", TextView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
        target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", EmptyLayout.class);
    }

    @Override
    public void unbind() {
        SingerDetailFragment target = this.target;
        // A second unbind call fails here because the target was nulled on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the reference first means the binding no longer keeps the fragment reachable.
        this.target = null;

        // Clears the same eight fields set in the constructor, so views from a destroyed layout
        // are not held.
        target.mAlbumArt = null;
        target.mToolbar = null;
        target.mCollapsingToolbarLayout = null;
        target.mSubTitle = null;
        target.mTitle = null;
        target.mTabLayout = null;
        target.mViewPager = null;
        target.mEmptyLayout = null;
    }
}
