/*
 * Adapter class in which every WebViewCallback and JsCommandCallback method is a no-op and every
 * boolean one returns false, meaning not handled. The only logic is that the three-argument
 * onPageStarted hands off to the two-argument form, so a subclass can override either one.
 * WebViewEx stores this class rather than the interface, which lets it call onReceivedTitle.
 */
package com.obbedex.services.view.webview;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.obbedex.services.external.hex.PayRequest;

/**
 * {@link WebViewCallback} 的空实现：页面只需覆写关心的回调，其余事件与指令默认不处理。
 *
 * 另有两个页面常用的回调：{@link #onReceivedTitle}（页面标题），以及不带 favicon 的
 * {@link #onPageStarted(WebView, String)}。
 */
public class WebViewDelegate implements WebViewCallback {

    /**
     * 页面标题更新。
     */
    public void onReceivedTitle(WebView webView, String title) {
    }

    /**
     * 页面开始加载；由三参数版本转调。
     */
    public void onPageStarted(WebView webView, String url) {
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // The favicon is dropped here; a subclass that overrides this form without calling super
        // stops the two-argument form from firing.
        onPageStarted(webView, url);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String origin, String message, String defaultValue, JsPromptResult result) {
        // false leaves the prompt unhandled, so result must not be confirmed here.
        return false;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // false means the URL is not intercepted.
        return false;
    }

    @Override
    public boolean handleMessage(String message) {
        // false reports the message as not handled.
        return false;
    }

    /**
     * This and the varargs commands below ignore their arguments; a page overrides only the ones
     * it serves.
     */
    @Override
    public void onError(String... param) {
    }

    @Override
    public void onUserLogout(String... param) {
    }

    @Override
    public void onUserLogin(String... param) {
    }

    @Override
    public void onUrsMobileLogin(String... param) {
    }

    @Override
    public void onTokenRefresh(String... param) {
    }

    @Override
    public void onVerify(String... param) {
    }

    @Override
    public void onVerifyRelatedMobile(String... param) {
    }

    @Override
    public void onPayFinished(String... param) {
    }

    @Override
    public void onMobileChanged(String... param) {
    }

    @Override
    public void onMobileBindRelatedAccount(String... param) {
    }

    @Override
    public void onQRCodeLogin(String... param) {
    }

    @Override
    public void onPayRedirect(String... param) {
    }

    @Override
    public void onHandleUri(String... param) {
    }

    @Override
    public void onCopy(String... param) {
    }

    @Override
    public void noMoreDisplay(String... param) {
    }

    @Override
    public void setBackButton(String... param) {
    }

    @Override
    public void toast(String... param) {
    }

    @Override
    public void jumpLink(String... param) {
    }

    @Override
    public void jumpToMobileChangePage(String... param) {
    }

    @Override
    public void userCenter(String... param) {
    }

    @Override
    public void alert(String... param) {
    }

    @Override
    public void closeWindow(String... param) {
    }

    @Override
    public void changeNavigationTitle(String... param) {
    }

    @Override
    public void openLinkInNativeBrowser(String... param) {
    }

    @Override
    public boolean hostPay(PayRequest request, JsPromptResult result) {
        // false reports the pay command as not handled, so JsCommandCallback's error path applies;
        // result is left untouched.
        return false;
    }

    @Override
    public void goToSettingPage() {
    }

    @Override
    public void goToMessagePage() {
    }

    @Override
    public void goToFeedbackPage(String entry) {
    }
}
