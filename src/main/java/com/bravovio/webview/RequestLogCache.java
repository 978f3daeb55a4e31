package com.bravovio.webview;

import java.util.ArrayDeque;

/**
 * The last maxCount entries, oldest first: adding one more drops the oldest.
 */
class RequestLogCache<T> extends ArrayDeque<T> {
	private final int maxCount;

	RequestLogCache(int maxCount) {
		this.maxCount = maxCount;
	}

	@Override
	public boolean add(T entry) {
		if (size() >= maxCount) {
			removeFirst();
		}
		return super.add(entry);
	}
}
