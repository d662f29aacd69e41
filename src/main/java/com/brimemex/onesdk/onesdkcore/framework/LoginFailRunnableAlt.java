/*
 * Reports a failed channel login to the game. It logs the code and message, shows a channel-named
 * toast on the game activity, records the failure in SdkAnalytics, and then calls the core's login
 * callback.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.analytics.SdkAnalytics;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;
import com.brimemex.onesdk.onesdkcore.util.ToastUtil;

class LoginFailRunnableAlt implements Runnable  {

    private final OneSDKCore2 core;
    private final int errorCode;
    private final String msg;

    LoginFailRunnableAlt(OneSDKCore2 core, int errorCode, String msg) {
        this.core = core;
        this.errorCode = errorCode;
        this.msg = msg;
    }

    @Override
    public void run() {
        LogUtil.d(OneSDKCore2.TAG, "onCommonChannelLoginFail errorCode :" + errorCode + "\tmsg :" + msg);
        ToastUtil.makeToastChannelSDK(OneSDKCore2.gameActivity, core.getChannelDisplayName(), OneSDKLocalConfig.getInstance().CORE_LOGIN);

        SdkAnalytics.onLoginFail(errorCode, msg);

        // The game gets one combined string; e.g. code 3 and msg "net" become
        // "CommonChannelLoginFail：msg = net\terrorCode = 3".
        core.loginCallback.onLoginFailed("CommonChannelLoginFail：msg = " + msg + "\terrorCode = " + errorCode);
    }

}
