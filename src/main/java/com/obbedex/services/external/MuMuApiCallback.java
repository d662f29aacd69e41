/*
 * Listener contract through which the SDK reports login, logout, payment, privacy, quit and
 * verification outcomes, along with SDK page visibility and a destroy hook.
 */
package com.obbedex.services.external;

import android.support.annotation.UiThread;

public interface MuMuApiCallback {


    /**
     * 登录回调
     */
    @UiThread
    void onLogin(MuMuLoginInfo info);

    /**
     * 登出回调
     */
    @UiThread
    void onLogout(int status);

    /**
     * sdk的页面是否已显示
     */
    void onIsShowingSdkPage(boolean isShowing);

    /**
     * 支付回调
     */
    @UiThread
    void onPay(int status);

    /**
     * 隐私协议回调
     */
    @UiThread
    void onPrivacyResult(boolean muMuResult, String msg);

    /**
     * 退出回调
     */
    @UiThread
    void onQuit(boolean result);

    /**
     * 回收资源
     */
    @UiThread
    void destroy();

    /**
     * Like most callbacks here it is marked for the UI thread; onIsShowingSdkPage is the only one
     * without that annotation.
     */
    @UiThread
    void onVerify(boolean isVerify, String accountId);
}
