/*
 * Shows the URL given to newInstance in a QxWebView and acts as that view's QxWebClient. The web
 * view reports progress, title and page events back here, and the fragment forwards resume, pause,
 * activity results, view teardown and back presses to it. The URL comes from the arguments and the
 * views are found in onViewCreated. The page loads only in onActivityCreated, after the client is
 * set. Login requests are answered straight away as cancelled, and many callbacks are left empty.
 */
package com.mirazo.music.app.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;

import com.bravovio.AdConfig;
import com.bravovio.webview.QxWebClient;
import com.bravovio.webview.QxWebView;
import com.mirazo.music.R;
import com.mirazo.music.app.base.BackNavigationFragment;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.widget.WebProgressBar;

/**
 * A web page in the SDK's hybrid web view, under a toolbar with the page's title and a progress
 * bar. Back goes back in the page's history; with none left, the page closes.
 */
public class WebFragment extends BackNavigationFragment implements QxWebClient {

    public static final String TAG = LogUtil.getTag(WebFragment.class);

    private WebProgressBar progressBar;
    private QxWebView webView;
    private String url;

    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_SHOW_WEB", url);
        bundle.putBoolean("EXTRA_PADDING_STATUS_BAR", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onHandleArguments(Bundle args) {
        // url is read here from the arguments that newInstance set, before onActivityCreated loads
        // it.
        url = args.getString("EXTRA_SHOW_WEB");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_bar);
        webView = view.findViewById(R.id.web_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
        // The client is set before loadUrl so that the first page's progress and title already
        // reach this fragment.
        webView.setQxWebClient(this);
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        // The web view pauses before the fragment's own pause, the reverse of onResume's order.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the web view, whatever its request code, including the
        // cancelled result that requestLogin sends.
        webView.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // The web view is torn down while its views are still attached, before the base class
        // destroys the view.
        webView.destroyWebView();
        super.onDestroyView();
    }

    /** The web view takes every back press: an ad, the page's history, or closing. */
    @Override
    public boolean interceptBackPress() {
        webView.onBackPressed();
        // Returning true tells the host the press is handled; the web view then goes back in the
        // page's history or closes the page.
        return true;
    }

    @Override
    public String getToken() {
        // The token is read from AdConfig.accessToken on each call, so it reflects its value at
        // that moment.
        return AdConfig.accessToken;
    }

    /** The app has no sign-in. */
    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public void requestLogin(int requestCode) {
        // With no sign-in, a login request is answered at once as cancelled under the same request
        // code, as an activity result would be.
        webView.handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
    }

    @Override
    public void showTitle() {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTitle() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public boolean handleClose(String message) {
        return false;
    }

    @Override
    public void refresh() {
        // Here refresh closes the page by popping this fragment off the back stack instead of
        // reloading it.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onCompletionStatus(int statusCode, String statusMessage) {
    }

    @Override
    public void popupKeyboard(String unicode, String keyboardType, boolean autoCapitalize) {
    }

    @Override
    public void setCollection(int cid, int collected, String intent, String image, String text, int vid) {
    }

    @Override
    public void setHistory(int pid, int vid, String title, String image, String content, String extra, int porn) {
    }

    @Override
    public void shareToFacebook(String name, String summary, String url, String imageUrl) {
    }

    @Override
    public void setUnlocked(boolean unlocked) {
    }

    @Override
    public void onProgress(int progress) {
        // The web view reports progress through this method, and the value is passed straight to
        // the bar.
        progressBar.setProgress(progress);
    }

    @Override
    public void onPageError() {
    }

    @Override
    public boolean onSslError(SslErrorHandler handler) {
        return false;
    }

    @Override
    public void onPageLoaded() {
        // Sets the bar to 100 on load, so it reaches its end even when the last progress report
        // was lower.
        progressBar.setProgress(100);
    }

    @Override
    public void onTitleChanged(String title) {
        // The page's title replaces the toolbar title each time the web view reports a change.
        setToolbarTitle(title);
    }
}
