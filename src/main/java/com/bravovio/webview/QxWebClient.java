package com.bravovio.webview;

import android.webkit.SslErrorHandler;

/**
 * The host of a QxWebView: what the page asks of the app through the "kankan" bridge, and the
 * page's loading state.
 */
public interface QxWebClient {
	/** The signed-in user's token; empty or null when nobody is signed in. */
	String getToken();

	String getUserId();

	/** Signs the user in; the result comes back through QxWebView.handleActivityResult. */
	void requestLogin(int requestCode);

	void showTitle();

	void hideTitle();

	/** Returns true when the host asked about closing itself; false lets the view ask. */
	boolean handleClose(String message);

	/** The page is done with: _closeWindow, or back with no page left. */
	void refresh();

	void onCompletionStatus(int statusCode, String statusMessage);

	void popupKeyboard(String unicode, String keyboardType, boolean autoCapitalize);

	void setCollection(int cid, int collected, String intent, String image, String text, int vid);

	void setHistory(int pid, int vid, String title, String image, String content, String extra, int porn);

	void shareToFacebook(String name, String summary, String url, String imageUrl);

	void setUnlocked(boolean unlocked);

	void onProgress(int progress);

	void onPageError();

	/** Returns true when the host answered the handler; false lets the view ask. */
	boolean onSslError(SslErrorHandler handler);

	void onPageLoaded();

	void onTitleChanged(String title);
}
