/*
 * Keeps a process-wide map from lowercased host name to resolved addresses, guarded by a
 * read/write lock, plus an expiry time after which the whole map counts as stale. Each lookup
 * checks freshness first. An expired cache is cleared on that call, which then returns null.
 */
package com.bravovio.web;

import android.text.TextUtils;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DnsCache {

	@SuppressWarnings({"FieldCanBeLocal", "unused"})
	private static long expireAt;
	private final static HashMap<String, List<InetAddress>> cache = new HashMap<>();
	private final static ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Returns null for an empty host, an empty or expired cache, or a host with no entry.
	 */
	public static List<InetAddress> lookup(String host) {
		if (!TextUtils.isEmpty(host) && isFresh()) {
			lock.readLock().lock();
			List<InetAddress> result = cache.get(host.toLowerCase());
			lock.readLock().unlock();
			return result;
		}

		return null;
	}

	// Returns whether the cache holds unexpired entries; clears it once expired.
	private static boolean isFresh() {
		boolean isFresh = false;
		lock.readLock().lock();
		if (cache.isEmpty()) {
			lock.readLock().unlock();
		} else if (System.currentTimeMillis() < expireAt) {
			isFresh = true;
			lock.readLock().unlock();
		} else {
			// The read lock must be released before the write lock is taken, because
			// ReentrantReadWriteLock cannot upgrade a held read lock and would block forever.
			lock.readLock().unlock();
			lock.writeLock().lock();
			cache.clear();
			lock.writeLock().unlock();
		}

		return isFresh;
	}

}
