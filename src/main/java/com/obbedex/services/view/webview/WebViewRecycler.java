/*
 * Detaches a WebViewEx from its parent and, when needed, destroys it in two stages. The first
 * stage runs at once and stops loading, removes child views, removes the view from its parent and
 * clears its delegate; the second stage is the destroy() call, posted to ApiClient's handler.
 */
package com.obbedex.services.view.webview;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.AppFlags;
import com.obbedex.services.external.hex.Logger;

public class WebViewRecycler {


    public static void destroyWebView(final WebViewEx webView) {
        if (webView == null) {
            return;
        }
        try {
            webView.stopLoading();
            webView.removeAllViewsInLayout();
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(webView);
            }
            // The delegate is cleared before destroy is posted, because destroy runs later in a
            // separate message.
            webView.setDelegate(null);
        } catch (Throwable e) {
            Logger.exception(e);
        }
        ApiClient.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.destroy();
                } catch (Throwable e) {
                    Logger.exception(e);
                }
            }
        });
    }

    public static void detachWebView(WebViewEx webView) {
        if (webView == null) {
            return;
        }
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        // Without the flag the view is only detached; it stays alive and remains the caller's to
        // keep or destroy.
        if (AppFlags.shouldDestroyWebView()) {
            destroyWebView(webView);
        }
    }
}
