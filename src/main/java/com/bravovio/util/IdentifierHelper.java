package com.bravovio.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device's udid: a random id made on first use and kept in the app's preferences.
 */
public class IdentifierHelper {

	private static IdentifierHelper instance;

	private final SharedPreferences prefs;

	private IdentifierHelper(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("identifier_preferences", Context.MODE_PRIVATE);
	}

	public static synchronized IdentifierHelper getInstance(Context context) {
		if (instance == null) {
			instance = new IdentifierHelper(context);
		}
		return instance;
	}

	public synchronized String getId() {
		String id = prefs.getString("udid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("udid", id).apply();
		}
		return id;
	}
}
