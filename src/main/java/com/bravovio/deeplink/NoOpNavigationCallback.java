/*
 * Stands in when a dispatch caller passes no callback, so handlers can call it unconditionally.
 */
package com.bravovio.deeplink;

import android.content.Context;
import android.os.Bundle;

class NoOpNavigationCallback implements NavigationCallback {
	@Override
	public void onStart(Context context, Bundle extras) {}
	
	@Override
	public void onComplete(Context context, Bundle extras) {}
}
