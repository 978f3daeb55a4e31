/*
 * Shows one transition ad (view type 8) while attached. Attaching picks a vendor entry from
 * AdManager, creates that vendor's ad centered in this frame, and starts a timeout. Detaching
 * cancels the timeout and destroys the vendor. The timeout only asks the vendor to report a close
 * to its listener.
 */
package com.bravovio.ad;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravovio.ad.modules.ApiSitesResult;

public class AdTransitionView extends BaseAdView {
	private boolean vipUser;
	private int timeoutMs = 10000;
	/**
	 * Fires after timeoutMs unless the view is detached first; if no vendor was created it does
	 * nothing.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (vendor != null)
				vendor.notifyListener();
		}
	};

	public AdTransitionView(Context context) {
		this(context, null);
	}

	public AdTransitionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getAdViewType() {
		return 8;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		loadAd();
		// Posted after loadAd, so a timeout taken from the vendor entry is already in timeoutMs.
		postDelayed(timeoutRunnable, timeoutMs);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the callback first keeps the timeout from reaching a destroyed vendor.
		removeCallbacks(timeoutRunnable);
		destroyVendor();
		super.onDetachedFromWindow();
	}

	private void loadAd() {
		if (activity == null) {
			return;
		}
		startLoad();
		removeAllViews();
		ApiSitesResult.TCApiSitesResultVendorConfigItem item;
		// VIP users ask for a fixed entry, and only they get the is_vip flag in the vendor
		// arguments.
		if (vipUser) {
			item = AdManager.findVendorItem(8, 0);
		} else {
			item = AdManager.pickVendorItem(8,
					null);
		}
		if (item == null) {
			Log.i("qx_ad", "AdTransition no available ad vendor");
			markFailed();
		} else {
			Log.i("qx_ad", "AdTransition load " + item.vendor);
			if (item.timeout > 0) {
				// configured timeout is in seconds
				timeoutMs = item.timeout * 1000;
			}
			Bundle arg = new Bundle();
			if (vipUser) {
				arg.putBoolean("is_vip", vipUser);
			}
			vendor = AdManager.getVendor(item).createAd(
					8, item.key, arg, activity,
					this, this);
			if (vendor != null && vendor.getView() != null) {
				View v = vendor.getView();
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				FrameLayout.LayoutParams flp;
				// FrameLayout params already on the vendor view are reused; any other params are
				// replaced by wrap-content, and gravity is set to center either way.
				if (lp == null || !(lp instanceof FrameLayout.LayoutParams)) {
					flp = new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				} else {
					flp = (FrameLayout.LayoutParams) lp;
				}
				flp.gravity = Gravity.CENTER;
				addView(v, flp);
			}
		}
	}

	@Override
	public void onAdFailed(int vendorId, int code) {
		Log.i("qx_ad",
				"AdTransition onReceiveAdFailed "
						+ AdManager.getVendorName(vendorId));
		super.onAdFailed(vendorId, code);
		markFailed();
	}

	@Override
	public void onAdReceived(int vendorId) {
		Log.i("qx_ad",
				"AdTransition onReceiveAd "
						+ AdManager.getVendorName(vendorId));
		super.onAdReceived(vendorId);
		markLoaded();
	}
}
