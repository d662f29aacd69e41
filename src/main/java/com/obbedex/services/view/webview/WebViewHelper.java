/*
 * Two static helpers. openVerifyPage turns the asynchronous verify page into a blocking call: it
 * registers a WebVerifyCallback and launches the page on the UI thread, then holds the calling
 * worker on a one-count latch until either callback method fires. prepare turns on cookie
 * acceptance before a page loads.
 */
package com.obbedex.services.view.webview;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.obbedex.services.activity.MultiLaunchHelper;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.WebVerifyCallback;
import com.obbedex.services.external.hex.Logger;

import java.util.concurrent.CountDownLatch;

/**
 * WebView 相关的辅助方法。
 */
public class WebViewHelper {

    /**
     * 打开二次验证页面并阻塞等待结果，必须在工作线程调用。
     *
     * @return 验证页返回的数据；用户关闭页面、参数无效或在主线程调用时返回 ""
     */
    public static String openVerifyPage(final Activity activity, final String url, final boolean cancelable) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return "";
        }
        // Blocking the main thread here would deadlock: the runnable posted below could never run,
        // so the latch would never open.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.error("openVerifyPage must not run on the main thread");
            return "";
        }
        final CountDownLatch latch = new CountDownLatch(1);
        // One-element array so the anonymous callback can write the answer; it starts as "" so a
        // cancel returns an empty string, and the latch's countDown and await make the write
        // visible to this thread.
        final String[] result = {""};
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 先注册回调再打开页面，保证结果有接收者
                MuMuApiImpl.getInstance().getHandler().register(new WebVerifyCallback() {
                    @Override
                    public void onSuccess(String info) {
                        // A null info becomes "", so the return value is never null.
                        result[0] = info != null ? info : "";
                        latch.countDown();
                    }

                    @Override
                    public void onCancel() {
                        latch.countDown();
                    }
                });
                MultiLaunchHelper.launchCancelable(activity, url, cancelable);
            }
        });
        try {
            // Waits with no timeout; it returns only when a callback fires or the thread is
            // interrupted.
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the value returned is whatever was
            // written so far, usually still "".
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    /**
     * 页面加载前的准备：允许 WebView 读写 Cookie（已同步的 web token 以 Cookie 形式下发）。
     */
    @SuppressWarnings("deprecation")
    public static void prepare(Activity activity) {
        if (activity == null) {
            return;
        }
        // createInstance sets up the cookie sync manager that older platform versions need before
        // cookies are used; the class is deprecated, hence the suppression above.
        CookieSyncManager.createInstance(activity);
        // CookieManager is a process-wide singleton, so this applies to every WebView in the app,
        // not just the activity's.
        CookieManager.getInstance().setAcceptCookie(true);
    }
}
