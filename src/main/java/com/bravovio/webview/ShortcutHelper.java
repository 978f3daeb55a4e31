package com.bravovio.webview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * Home-screen shortcuts to a page's link. A launcher can't be asked which ones it holds, so the ids
 * added are kept here.
 */
class ShortcutHelper {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("qx_shortcuts", Context.MODE_PRIVATE);
	}

	static boolean hasShortcut(Context context, String id) {
		return prefs(context).getBoolean(id, false);
	}

	static void addShortcut(Context context, String id, Bitmap icon, String dataUri) {
		ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, id)
				.setShortLabel(id)
				.setIcon(IconCompat.createWithBitmap(icon))
				.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(dataUri)))
				.build();
		if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
			prefs(context).edit().putBoolean(id, true).apply();
		}
	}
}
