/*
 * Routes ad lifecycle callbacks to listeners by numeric request id. A caller registers an
 * AdListener with addListener and passes the returned id along. Each dispatch method later looks
 * that id up in the shared static map. Once removeListener deletes the id, its events are dropped.
 */
package com.bravovio.ad;

import android.util.SparseArray;

class AdEventDispatcher {
	private static final SparseArray<AdListener> listeners = new SparseArray<AdListener>();
	private static int requestSeq = 0;

	/**
	 * Registers the listener under a new request id, the id a transition ad is started with.
	 */
	static int addListener(AdListener listener) {
		synchronized (listeners) {
			// Pre-increment makes the first id 1, and because the counter only grows, an id is
			// never handed out twice.
			listeners.put(++requestSeq, listener);
			return requestSeq;
		}
	}

	static void removeListener(int requestID) {
		synchronized (listeners) {
			listeners.delete(requestID);
		}
	}

	public static void dispatchImpression(int id, int vendorId) {
		// An id that was never issued or has already been removed yields null, so the event is
		// silently ignored.
		AdListener l = listeners.get(id);
		if (l != null) {
			l.onAdImpression(vendorId);
		}
	}

	public static void dispatchFailed(int id, int vendorId, int errorCode) {
		AdListener l = listeners.get(id);
		if (l != null) {
			l.onAdFailed(vendorId, errorCode);
		}
	}

	public static void dispatchInfo(int id, String info) {
		AdListener l = listeners.get(id);
		if (l != null) {
			l.onAdInfo(info);
		}
	}

	public static void dispatchClosed(int id, int vendorId) {
		AdListener l = listeners.get(id);
		if (l != null) {
			l.onAdClosed(vendorId);
		}
	}

	public static void dispatchClicked(int id, int vendorId) {
		AdListener l = listeners.get(id);
		if (l != null) {
			l.onAdClicked(vendorId);
		}
	}

	public static void dispatchReceived(int id, int vendorId) {
		AdListener l = listeners.get(id);
		if (l != null) {
			l.onAdReceived(vendorId);
		}
	}

}
