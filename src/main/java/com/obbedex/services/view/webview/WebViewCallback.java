/*
 * Contract between the web views and the page that hosts them. It extends JsCommandCallback with
 * WebView lifecycle events, prompt and URL hooks, and one method per bridge command. The boolean
 * methods report whether an event was consumed. The varargs commands receive the bridge message's
 * arguments as strings, so each implementation decides how many to read. WebViewDelegate
 * implements all of it as no-ops.
 */
package com.obbedex.services.view.webview;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

/**
 * WebView 事件与 JS 指令的接收者。
 *
 * 页面生命周期事件来自 {@link WebViewEx}；可变参数的方法对应 Web 端通过桥接消息
 * （method + arg1 + arg2）调用的同名指令。
 */
public interface WebViewCallback extends JsCommandCallback {

    /**
     * Returning true claims the prompt, and under WebChromeClient rules the implementer must then
     * confirm or cancel result.
     */
    boolean onJsPrompt(WebView webView, String origin, String message, String defaultValue, JsPromptResult result);

    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageFinished(WebView webView, String url);

    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    void onLoadResource(WebView webView, String url);

    /**
     * @return true 表示拦截该跳转
     */
    boolean shouldOverrideUrlLoading(WebView webView, String url);

    /**
     * @return true 表示消息已被处理
     */
    boolean handleMessage(String message);

    /**
     * The varargs commands get the arguments from the bridge message; their number and meaning are
     * set by the caller, not by this interface.
     */
    void onError(String... param);

    void onUserLogout(String... param);

    void onUserLogin(String... param);

    void onUrsMobileLogin(String... param);

    void onTokenRefresh(String... param);

    void onVerify(String... param);

    void onVerifyRelatedMobile(String... param);

    void onPayFinished(String... param);

    void onMobileChanged(String... param);

    void onMobileBindRelatedAccount(String... param);

    void onQRCodeLogin(String... param);

    void onPayRedirect(String... param);

    void onHandleUri(String... param);

    void onCopy(String... param);

    void noMoreDisplay(String... param);

    void setBackButton(String... param);

    void toast(String... param);

    void jumpLink(String... param);

    void jumpToMobileChangePage(String... param);

    void userCenter(String... param);

    void alert(String... param);

    void closeWindow(String... param);

    void changeNavigationTitle(String... param);

    void openLinkInNativeBrowser(String... param);
}
