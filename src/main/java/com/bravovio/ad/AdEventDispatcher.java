package com.bravovio.ad;

import android.util.SparseArray;

/**
 * Maps request ids to listeners. Each dispatch method looks up the id and does nothing when no
 * listener is registered for it.
 */
class AdEventDispatcher {
	private static final SparseArray<AdListener> listeners = new SparseArray<AdListener>();
	private static int requestSeq = 0;

	/**
	 * Registers the listener under a new request id, the id a transition ad is started with.
	 */
	static int addListener(AdListener listener) {
		synchronized (listeners) {
			listeners.put(++requestSeq, listener);
			return requestSeq;
		}
	}

	static void removeListener(int requestID) {
		synchronized (listeners) {
			listeners.delete(requestID);
		}
	}

	/**
	 * Despite the name, this reports the code to the listener as an impression.
	 */
	public static void dispatchCode(int id, int code) {
		AdListener l = listeners.get(id);
		if (l != null) {
			l.onAdImpression(code);
		}
	}

	/**
	 * The two codes go to onAdFailed in the same order.
	 */
	public static void dispatchCodePair(int id, int code1, int code2) {
		AdListener l = listeners.get(id);
		if (l != null) {
			l.onAdFailed(code1, code2);
		}
	}

	public static void dispatchText(int id, String text) {
		AdListener l = listeners.get(id);
		if (l != null) {
			l.onAdInfo(text);
		}
	}

	public static void dispatchClosed(int id, int code) {
		AdListener l = listeners.get(id);
		if (l != null) {
			l.onAdClosed(code);
		}
	}

	public static void dispatchClicked(int id, int code) {
		AdListener l = listeners.get(id);
		if (l != null) {
			l.onAdClicked(code);
		}
	}

	public static void dispatchReceived(int id, int code) {
		AdListener l = listeners.get(id);
		if (l != null) {
			l.onAdReceived(code);
		}
	}

}
