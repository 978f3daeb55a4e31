/*
 * Base for one vendor's ad: holds the vendor id, the view the host adds, and the listener that
 * receives events.
 */
package com.bravovio.ad;

import android.os.Bundle;
import android.view.View;

public abstract class AdVendorView {
	protected final int vendorId;
	protected View view;
	protected AdListener listener;

	protected AdVendorView(int vendorId, AdListener listener) {
		this.vendorId = vendorId;
		this.listener = listener;
	}

	/**
	 * The opt helpers return the default, or null, when no argument bundle was given.
	 */
	protected static int optInt(Bundle arg, String key, int def) {
		return arg != null ? arg.getInt(key, def) : def;
	}

	protected static String optString(Bundle arg, String key) {
		return arg == null ? null: arg.getString(key);
	}

	protected static boolean optBoolean(Bundle arg, String key, boolean def) {
		return arg != null ? arg.getBoolean(key, def) : def;
	}

	public final View getView() {
		return view;
	}

	/**
	 * After release, notifyListener does nothing.
	 */
	public void release() {
		listener = null;
	}

	public boolean isLoaded() {
		return false;
	}

	public void notifyListener() {
		if (listener != null) {
			listener.onAdClosed(vendorId);
		}
	}
}
