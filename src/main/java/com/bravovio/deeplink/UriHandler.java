package com.bravovio.deeplink;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public interface UriHandler {
	// return true to terminate handle chain, return false to pass uri to next handler
	public boolean handleUri(Context context, Uri uri, NavigationCallback navigationCallback, Bundle extras);
}
