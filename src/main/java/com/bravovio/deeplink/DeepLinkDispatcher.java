/*
 * Routes a URI through the registered handlers in turn and falls back to a built-in default
 * handler when none of them claims it. The string and link entry points drop null or empty input
 * and parse the text into a Uri before dispatching. A missing navigation callback is replaced by a
 * shared no-op one, created the first time it is needed.
 */
package com.bravovio.deeplink;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class DeepLinkDispatcher {
	private final static DefaultUriHandler defaultHandler = new DefaultUriHandler();
	private static NavigationCallback defaultCallback;
	private final static List<UriHandler> handlers = new ArrayList<UriHandler>();

	public static void dispatchUri(Context context, NavigationCallback navigationCallback, Uri uri, Bundle extras) {
		if(navigationCallback == null){
			if(defaultCallback == null){
				defaultCallback = new NoOpNavigationCallback();
			}
			navigationCallback = defaultCallback;
		}
		for(UriHandler handler : handlers){
			if(handler != null && handler.handleUri(context, uri, navigationCallback, extras)){
				return;
			}
		}
		defaultHandler.handleUri(context, uri, navigationCallback, extras);
	}
	
	public static void dispatchString(Context context, NavigationCallback navigationCallback, String url, Bundle extras){
		if(url == null || url.equals("")){
			return;
		}
		dispatchUri(context, navigationCallback, Uri.parse(url), extras);
	}
	
	public static void openLink(Context context, String url){
		if(url == null || url.equals("")){
			return;
		}
		dispatchString(context, null, url, null);
	}
	
	public static void registerHandler(UriHandler handler){
		synchronized (handlers) {
			// Inserting at the front means the most recently registered handler is asked first.
			handlers.add(0, handler);
		}
	}
}
