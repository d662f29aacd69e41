/*
 * A WebView set up once in init with JavaScript and DOM storage on, plus a WebViewClient and a
 * WebChromeClient that forward events to a WebViewJsBridge. The bridge is shared state: it is
 * built from the constructor's context, replaced when setDelegate gets a host Activity, and given
 * the delegate. The delegate field itself is used only for onReceivedTitle. A JS prompt is tried
 * as a bridge command, then as a JSON bridge message, then as a plain message, and otherwise goes
 * to the platform default.
 */
package com.obbedex.services.view.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * SDK 页面使用的 WebView。
 *
 * 开启 JavaScript，页面加载完成后注入桥接脚本；JS Prompt 依次交给 mumu_sdk:// 指令分发、
 * 桥接消息（{"method","arg1","arg2"}）和 delegate 处理；页面事件经 {@link WebViewJsBridge}
 * 转发给 {@link WebViewDelegate}。
 */
public class WebViewEx extends WebView {

    private WebViewJsBridge bridge;

    /** 页面回调，可为 null */
    private WebViewDelegate delegate;

    public WebViewEx(Context context) {
        super(context);
        // bridge must exist before init, because the clients installed there read the field on
        // every event.
        bridge = new WebViewJsBridge(context);
        init();
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        bridge = new WebViewJsBridge(context);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // The anonymous clients read the bridge field at each event, so a bridge replaced by
        // setDelegate(Activity, ...) handles all later events.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                bridge.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 注入桥接脚本，脚本缺失时跳过
                String script = bridge.getScript(getContext());
                if (!TextUtils.isEmpty(script)) {
                    view.evaluateJavascript(script, null);
                }
                bridge.onPageFinished(view, url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                bridge.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                bridge.onLoadResource(view, url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // super is not called, so the bridge's answer alone decides whether the URL is
                // intercepted.
                return bridge.shouldOverrideUrlLoading(view, url);
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // When the bridge claims the prompt, result is left to it and none of the later
                // handlers run.
                if (bridge.onJsPrompt(view, url, message, defaultValue, result)) {
                    return true;
                }
                // 非 mumu_sdk:// 指令：桥接消息或交给 delegate 的普通消息
                if (message != null && message.trim().startsWith("{") && bridge.handleBridgeMessage(message)) {
                    // Confirming with an empty string completes the prompt, so the page's prompt()
                    // call returns "" instead of waiting.
                    result.confirm("");
                    return true;
                }
                if (bridge.handleMessage(message)) {
                    result.confirm("");
                    return true;
                }
                // The default WebChromeClient returns false, letting the WebView show its own
                // prompt dialog.
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Read once into a local so the null check and the call use the same reference.
                WebViewDelegate webViewDelegate = delegate;
                if (webViewDelegate != null) {
                    webViewDelegate.onReceivedTitle(view, title);
                }
            }
        });
    }

    /**
     * 设置页面回调，指令（userCenter、jumpLink、alert 等）在展示页面的 host 上执行：
     * 池中的 WebView 可能由 Application 创建。
     */
    public void setDelegate(Activity host, WebViewDelegate delegate) {
        // A new bridge bound to host replaces the current one; the old bridge's delegate does not
        // carry over, so the overload below sets it on the new bridge.
        bridge = new WebViewJsBridge(host);
        setDelegate(delegate);
    }

    /**
     * 设置页面回调，传 null 解除。
     */
    public void setDelegate(WebViewDelegate delegate) {
        this.delegate = delegate;
        // Both receive the same delegate: the bridge for page events and commands, the field for
        // title updates.
        bridge.setDelegate(delegate);
    }
}
