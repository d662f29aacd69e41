/*
 * Completes a successful login. It clears the previous role info and marks the core logged in
 * before calling the login callback with the account's user id and token. After the callback it
 * shows the channel's float view.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;
import com.brimemex.onesdk.analytics.SdkAnalytics;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

class LoginSucceedRunnableAlt implements Runnable {

    private final OneSDKCore2 core;

    LoginSucceedRunnableAlt(OneSDKCore2 core) {
        this.core = core;
    }

    @Override
    public void run() {
        LogUtil.d(OneSDKCore2.TAG, "onOneSDKLoginSucceed");

        InnerAnalyticsAPI.getInstance().logLoginSuccessSDK();

        // 清理上一次登录的角色信息。
        OneSDKCore2.roleInfo = null;
        core.loggedIn = true;

        SdkAnalytics.onLoginSuccess();

        core.loginCallback.onLoginSucceed(core.getAccount().getUserId(),
                core.getAccount().getToken());
        core.showFloatView();
    }
}
