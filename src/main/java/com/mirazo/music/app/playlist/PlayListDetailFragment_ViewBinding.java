/*
 * Connects PlayListDetailFragment to its layout. The constructor looks up each required view by
 * id, stores the favorite, cover, subtitle and title views in the fragment's fields, and attaches
 * debounced click listeners that call favoriteClick or playAll. unbind undoes this: it removes the
 * listeners, nulls the fragment's fields and the held click views, then lets the superclass
 * release its own bindings.
 */
package com.mirazo.music.app.playlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mirazo.music.R;
import com.mirazo.music.app.base.SimpleWebRecyclerFragment_ViewBinding;

public class PlayListDetailFragment_ViewBinding extends SimpleWebRecyclerFragment_ViewBinding {
  private PlayListDetailFragment target;

  private View favoriteView;

  private View playAllIconView;

  private View playAllTextView;

  public PlayListDetailFragment_ViewBinding(final PlayListDetailFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The lookup fails if the layout lacks the id, and the description string names the field and
    // method in that failure's message.
    view = Utils.findRequiredView(source, R.id.iv_favorite, "field 'mFavorite' and method 'favoriteClick'");
    target.mFavorite = Utils.castView(view, R.id.iv_favorite, "field 'mFavorite'", ImageView.class);
    favoriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.favoriteClick();
      }
    });
    target.mAlbumArt = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'mAlbumArt'", ImageView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'mSubTitle'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    // Both the play icon and the play text call playAll, so each keeps its own view reference for
    // unbind.
    view = Utils.findRequiredView(source, R.id.iv_playAll, "method 'playAll'");
    playAllIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_playAll, "method 'playAll'");
    playAllTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playAll();
      }
    });
  }

  @Override
  public void unbind() {
    PlayListDetailFragment target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFavorite = null;
    target.mAlbumArt = null;
    target.mSubTitle = null;
    target.mTitle = null;

    favoriteView.setOnClickListener(null);
    favoriteView = null;
    playAllIconView.setOnClickListener(null);
    playAllIconView = null;
    playAllTextView.setOnClickListener(null);
    playAllTextView = null;

    super.unbind();
  }
}
