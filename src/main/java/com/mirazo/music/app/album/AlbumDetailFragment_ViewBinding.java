/*
 * Connects AlbumDetailFragment's view fields to the views of its layout, and routes clicks on the
 * favorite icon to favoriteClick and on both play-all views to playAll. It does this after the
 * base binding has handled the inherited fields. The clicked views are kept so unbind can detach
 * their listeners; unbind must run only once, and a second call throws.
 */
package com.mirazo.music.app.album;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mirazo.music.R;
import com.mirazo.music.app.base.SimpleWebRecyclerFragment_ViewBinding;

public class AlbumDetailFragment_ViewBinding extends SimpleWebRecyclerFragment_ViewBinding {

  private AlbumDetailFragment target;
  private View favoriteView;
  private View playAllIconView;
  private View playAllTextView;

  public AlbumDetailFragment_ViewBinding(final AlbumDetailFragment target, View source) {
    super(target, source);
    this.target = target;
    target.mAlbumArt = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'mAlbumArt'", ImageView.class);
    target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar,
        "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The favorite icon is looked up once and used both for the field and for the click handler,
    // which is why the description names both.
    View favoriteIcon = Utils
        .findRequiredView(source, R.id.iv_favorite, "field 'mFavorite' and method 'favoriteClick'");
    target.mFavorite = Utils.castView(favoriteIcon, R.id.iv_favorite, "field 'mFavorite'",
        ImageView.class);
    favoriteView = favoriteIcon;
    // Butterknife's debouncing listener ignores a click that follows the previous one too closely,
    // so a quick double tap toggles the favorite only once.
    favoriteIcon.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.favoriteClick();
      }
    });
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'mSubTitle'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    // The icon and the text both call the same playAll, so either one plays from the first song.
    View playAllIcon = Utils.findRequiredView(source, R.id.iv_playAll, "method 'playAll'");
    this.playAllIconView = playAllIcon;
    playAllIcon.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playAll();
      }
    });
    View playAllText = Utils.findRequiredView(source, R.id.tv_playAll, "method 'playAll'");
    this.playAllTextView = playAllText;
    playAllText.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playAll();
      }
    });
  }

  @Override
  public void unbind() {
    AlbumDetailFragment target = this.target;
    // Target is nulled on the first unbind, so it also serves as the marker that bindings were
    // already cleared.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;
      target.mAlbumArt = null;
      target.mCollapsingToolbarLayout = null;
      target.mToolbar = null;
      target.mFavorite = null;
      target.mSubTitle = null;
      target.mTitle = null;
      this.favoriteView.setOnClickListener(null);
      this.favoriteView = null;
      this.playAllIconView.setOnClickListener(null);
      this.playAllIconView = null;
      this.playAllTextView.setOnClickListener(null);
      this.playAllTextView = null;
      // The base bindings are cleared last, after this class has released its own fields and
      // listeners.
      super.unbind();
    }
  }
}
