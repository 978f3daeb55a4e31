package com.mirazo.music.app.router;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.m;
import android.support.v4.app.s;
import android.support.v7.app.e;

import com.mirazo.music.R;
import com.mirazo.music.dialog.ProgressDialogFragment;
import com.bravovio.deeplink.NavigationCallback;

public class LoadingDialogHandler implements NavigationCallback {

  @Override
  public void onStart(Context context, Bundle args) {
    if (context instanceof e) {
      m fm = ((e) context).f();
      // Reuses the dialog fragment found by tag, so repeated starts do not stack a second dialog.
      ProgressDialogFragment fragment = (ProgressDialogFragment) fm
          .a(ProgressDialogFragment.TAG);
      if (fragment == null) {
        fragment = new ProgressDialogFragment();
      }
      // The message and the b(false) call apply to both new and reused fragments.
      fragment.setMessageRes(R.string.getting_song_info);
      fragment.b(false);
      if (!fragment.w() || ((e) context).isFinishing()) {
        s fragmentTransaction = fm.a();
        fragmentTransaction.a(fragment, ProgressDialogFragment.TAG);
        fragmentTransaction.d();
      } else {
        fragment.e();
      }
    }
  }

  /**
   * This only acts on a fragment found under the tag, so a call without a prior onStart does
   * nothing.
   */
  @Override
  public void onComplete(Context context, Bundle args) {
    if (context instanceof e) {
      m fm = ((e) context).f();
      ProgressDialogFragment fragment = (ProgressDialogFragment) fm
          .a(ProgressDialogFragment.TAG);
      if (fragment != null && fragment.w()) {
        fragment.e();
      }
    }
  }

}
