/*
 * Shows WeChat's H5 pay page in a WebView that fills the dialog. The overridden hooks supply the
 * size, the content view and the dialog: createContentView loads mwebUrl, and its WebViewClient
 * keeps web links inside the WebView while handing any other scheme to the system through
 * ACTION_VIEW.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Full-size dialog holding a WebView on WeChat's H5 pay page (mweb_url). The page hands the
 * payment to the WeChat app through a non-http link, which is opened with an ACTION_VIEW intent.
 * WeixinPayHandler.release() closes the dialog and asks the server for the result.
 */
public class H5PayDialog extends H5Dialog {
    private final String mwebUrl;

    public H5PayDialog(Activity activity, String mwebUrl) {
        super(activity);
        this.mwebUrl = mwebUrl;
    }

    @Override
    protected int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected View createContentView() {
        WebView webView = new WebView(this.activity);
        // JavaScript and DOM storage are switched on so the page's scripts and web storage work
        // inside the dialog.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the WebView load http and https pages itself.
                    return false;
                }
                // weixin://wap/pay?... and similar app links
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    PayLog.error("open pay app fail:" + e.getMessage());
                }
                // true in both outcomes, so the WebView never tries to load a scheme it cannot
                // show; if no app takes the intent, the failure is only logged and the dialog
                // stays open.
                return true;
            }
        });
        webView.loadUrl(mwebUrl);
        return webView;
    }

    @Override
    protected Dialog createDialog() {
        Dialog dialog = new Dialog(this.activity);
        // The back key closes the dialog, so the user can leave the page without paying.
        dialog.setCancelable(true);
        return dialog;
    }
}
