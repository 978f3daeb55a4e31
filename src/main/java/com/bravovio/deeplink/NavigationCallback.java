/*
 * Lets callers learn when an asynchronous navigation starts and completes.
 */
package com.bravovio.deeplink;

import android.content.Context;
import android.os.Bundle;

public interface NavigationCallback {
	void onStart(Context context, Bundle extras);
	void onComplete(Context context, Bundle extras);
}
