/*
 * Cancels navigation while the device has no network, stopping the web view; otherwise it hands
 * the URL to the subclass's handleUrlLoading. Both shouldOverrideUrlLoading overloads send their
 * URL through the same private check, so subclasses write one rule for whether a URL is handled.
 */
package com.brimemex.userterm.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellevia.framework.base.NetworkUtils;

/**
 * Base client that stops loading when the network is unavailable.
 */
public abstract class BaseWebViewClient extends WebViewClient {
    private static final String LOG_TAG = "BaseWebViewClient";
    /**
     * Cleared only on the first page start that happens without network.
     */
    private boolean firstLoad = true;

    protected BaseWebViewClient() {
    }

    /**
     * Handles a URL once the network is available.
     *
     * @return true to cancel loading the URL in the web view
     */
    public abstract boolean handleUrlLoading(WebView view, String url);

    /**
     * Returning true after stopLoading cancels the load, so with no network handleUrlLoading never
     * sees the URL.
     */
    private boolean shouldOverrideUrl(WebView view, String url) {
        if (!NetworkUtils.getInstance(view.getContext()).checkNetworkState()) {
            view.stopLoading();
            return true;
        }
        return handleUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The first start without network returns early and clears the flag; a start with network
        // leaves the flag set.
        if (firstLoad && !NetworkUtils.getInstance(view.getContext()).checkNetworkState()) {
            firstLoad = false;
            return;
        }

        if (!isUrlHandlingEnabled())
            shouldOverrideUrl(view, url);
    }


    /**
     * Older String overload; it shares the same path as the request overload below.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Log.v(LOG_TAG, "shouldOverrideUrlLoading old");
        if (isUrlHandlingEnabled()) {
            return shouldOverrideUrl(webView, url);
        } else {
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.v(LOG_TAG, "shouldOverrideUrlLoading new");
        if (isUrlHandlingEnabled()) {
            return shouldOverrideUrl(view, request.getUrl().toString());
        } else {
            return super.shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
    }

    /**
     * URL handling is always enabled.
     */
    private boolean isUrlHandlingEnabled() {
        return true;
    }
}
