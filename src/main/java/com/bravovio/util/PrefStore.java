/*
 * Holds the application context from init and opens preferences through it: calls without a file
 * name use the app's default preferences, the others a private named file. The getInt and setInt
 * overloads that take a Context use that context instead, so they work before init.
 */
package com.bravovio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Shared preferences by key, in the app's default file or in a named one. init must run first.
 */
public class PrefStore {

	private static Context context;

	public static void init(Context context) {
		// The application context is kept rather than the caller's, so a static field never holds
		// an activity alive.
		PrefStore.context = context.getApplicationContext();
	}

	private static SharedPreferences prefs(String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static String getString(String file, String key, String defValue) {
		return prefs(file).getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// apply writes to disk in the background, and a read right after already sees the new
		// value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}

	public static void putString(String file, String key, String value) {
		prefs(file).edit().putString(key, value).apply();
	}

	public static void putInt(String file, String key, int value) {
		prefs(file).edit().putInt(key, value).apply();
	}

	public static int getInt(String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}

	public static void setInt(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
	}
}
