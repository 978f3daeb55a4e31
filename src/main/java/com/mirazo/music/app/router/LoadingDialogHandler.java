/*
 * Shows a non-cancelable progress dialog while a navigation runs and dismisses it when the
 * navigation completes. Both callbacks look the dialog up by ProgressDialogFragment.TAG, so a
 * repeated start reuses the dialog it finds. Any context that is not an AppCompatActivity is
 * ignored.
 */
package com.mirazo.music.app.router;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.mirazo.music.R;
import com.mirazo.music.dialog.ProgressDialogFragment;
import com.bravovio.deeplink.NavigationCallback;

public class LoadingDialogHandler implements NavigationCallback {

  @Override
  public void onStart(Context context, Bundle args) {
    if (context instanceof AppCompatActivity) {
      FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
      ProgressDialogFragment fragment = (ProgressDialogFragment) fm
          .findFragmentByTag(ProgressDialogFragment.TAG);
      if (fragment == null) {
        fragment = new ProgressDialogFragment();
      }
      // The message and the setCancelable(false) call apply to both new and reused fragments.
      fragment.setMessageRes(R.string.getting_song_info);
      fragment.setCancelable(false);
      // A showing dialog is kept; on a finishing activity none is added and a shown one goes.
      if (!fragment.isAdded() && !((AppCompatActivity) context).isFinishing()) {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(fragment, ProgressDialogFragment.TAG);
        // commit is asynchronous, so the dialog appears once the fragment manager processes the
        // transaction.
        fragmentTransaction.commit();
      } else if (fragment.isAdded() && ((AppCompatActivity) context).isFinishing()) {
        fragment.dismiss();
      }
    }
  }

  @Override
  public void onComplete(Context context, Bundle args) {
    if (context instanceof AppCompatActivity) {
      FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
      ProgressDialogFragment fragment = (ProgressDialogFragment) fm
          .findFragmentByTag(ProgressDialogFragment.TAG);
      // A dialog that is missing or not added is left alone, since nothing is showing.
      if (fragment != null && fragment.isAdded()) {
        fragment.dismiss();
      }
    }
  }

}
