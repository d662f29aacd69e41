/*
 * Hosts one H5 page in a WebView, either as a lifecycle view provider or inside a
 * GeneralLifecycleFragment whose arguments carry the url and the cancelable flag. onCreateView
 * wires a delegate that routes page commands back here, marks where the page's back history starts
 * and loads the url. onBackPressed depends on that mark, and onActivityResult answers the pay
 * prompt that was saved.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.FrameLayout;

import com.obbedex.services.activity.LaunchDispatcher;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.GeneralLifecycleFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.core.lifecycle.LifecycleViewProvider;
import com.obbedex.services.view.webview.JsCommandRouter;
import com.obbedex.services.view.webview.WebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;
import com.obbedex.services.view.webview.WebViewRecycler;

/**
 * The SDK's H5 page. On the overlay stack it takes the stack's shared WebView; inside a fragment
 * (createFragment) it creates its own. Back steps through the page history first; when there is
 * none, a cancelable page closes and a non-cancelable one stays. The page's SDK commands act on the
 * activity that shows it: setting, message, feedback and pay open their screens from the page.
 */
public class WebFragmentFactory extends LifecycleViewProvider {
    /**
     * Exists only between onCreateView and onDestroyView, so every user checks it for null.
     */
    private WebViewEx webView;
    private String url;
    /**
     * Read only by onBackPressed.
     */
    private boolean cancelable = true;
    /** Back-history index of the start page; entries before it belong to an earlier page. */
    private int historyStart;
    /** The prompt of the page's mumu_sdk://pay, answered when the pay page returns. */
    private JsPromptResult payPrompt;

    public WebFragmentFactory() {
    }

    public static Fragment createFragment(String url) {
        return createWebFragment(url, true);
    }

    public static Fragment createWebFragment(String url, boolean cancelable) {
        Bundle bundle = new Bundle();
        bundle.putString(Const.Param.PARAM_URL, url);
        bundle.putBoolean(Const.Param.PARAM_CANCELABLE, cancelable);
        // The url and the flag travel in the bundle and come back in onCreateView.
        return GeneralLifecycleFragment.newInstance(WebFragmentFactory.class, bundle);
    }

    /**
     * Loads url in the page that is already showing, as a new start page.
     */
    public void setUrl(String url) {
        this.url = url;
        // Before the view exists only the field changes; onCreateView then loads it, unless
        // arguments are present and override it.
        if (webView != null) {
            webView.clearHistory();
            historyStart = webView.copyBackForwardList().getSize();
            webView.loadUrl(url);
        }
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // A missing url becomes the empty string.
            url = args.getString(Const.Param.PARAM_URL, "");
            cancelable = args.getBoolean(Const.Param.PARAM_CANCELABLE, true);
        }
        final Activity activity = getActivity();
        // If the stack gives no WebView, or this is not lifecycle mode, a new one is made for the
        // activity.
        if (isInLifecycleMode()) {
            webView = MuMuApiImpl.getStack().acquireWebView(activity);
        }
        if (webView == null) {
            webView = new WebViewEx(activity);
        }
        // A shared WebView may still sit in the page it was last shown in.
        WebViewRecycler.detachWebView(webView);
        FrameLayout root = new FrameLayout(activity);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The delegate holds this provider and the activity until onDestroyView removes it.
        webView.setDelegate(activity, new WebViewDelegate() {
            @Override
            public void closeWindow(String... args) {
                // Closes even when cancelable is false.
                dismiss();
            }

            @Override
            public boolean hostPay(PayRequest request, JsPromptResult result) {
                // Only the latest prompt is kept, and it stays open until onActivityResult answers
                // it.
                payPrompt = result;
                request.launch(WebFragmentFactory.this, activity);
                return true;
            }

            @Override
            public void goToSettingPage() {
                LaunchDispatcher.launchSetting(WebFragmentFactory.this, activity);
            }

            @Override
            public void goToMessagePage() {
                LaunchDispatcher.launchMessage(WebFragmentFactory.this, activity);
            }

            @Override
            public void goToFeedbackPage(String entry) {
                MuMuUtils.openFeedbackPage(activity, entry);
            }
        });
        Logger.log("WebView-h5:" + url);
        webView.clearHistory();
        // The list size is the index the new page will take, for example 1 when one entry survives
        // clearHistory; setUrl marks the start the same way.
        historyStart = webView.copyBackForwardList().getSize();
        webView.loadUrl(url);
        return root;
    }

    @Override
    public boolean onBackPressed() {
        // Going back stops at the start page, so history left by an earlier page in a shared
        // WebView is never reached.
        if (webView != null && webView.canGoBack()
                && webView.copyBackForwardList().getCurrentIndex() > historyStart) {
            webView.goBack();
        } else if (cancelable) {
            dismiss();
        }
        // Always reports the press as handled, even when a non-cancelable page stays open.
        return true;
    }

    /**
     * Request code 1 is the pay page of the page's pay command: its prompt gets code 0 when the
     * order is paid, -1 otherwise.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && payPrompt != null) {
            // A missing intent or a missing extra counts as failed.
            boolean paid = data != null && data.getIntExtra("PayResult", PayResult.FAILED.getCode()) == PayResult.SUCCESS.getCode();
            JsCommandRouter.confirmResult(payPrompt, paid ? 0 : -1);
            // Cleared so the same prompt is never answered twice.
            payPrompt = null;
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Page commands stop reaching this provider before the WebView is detached.
            webView.setDelegate(null);
            WebViewRecycler.detachWebView(webView);
            webView = null;
        }
    }
}
