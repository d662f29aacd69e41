/*
 * Reports a login failure without a toast. It logs the code and message, records them in
 * SdkAnalytics, and passes one string to the core's login callback; e.g. code 5 and msg "x" give
 * "OneSDKChannelLoginFail：msg = x\terrorCode = 5".
 */
package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.analytics.SdkAnalytics;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

class OneSDKLoginFailRunnableAlt implements Runnable {

    private final OneSDKCore2 core;
    private final int errorCode;
    private final String msg;

    OneSDKLoginFailRunnableAlt(OneSDKCore2 core, int errorCode, String msg) {
        this.core = core;
        this.errorCode = errorCode;
        this.msg = msg;
    }

    @Override
    public void run() {
        LogUtil.d(OneSDKCore2.TAG, "onOneSDKLoginFail errorCode :" + errorCode + "\tmsg :" + msg);

        SdkAnalytics.onLoginFail(errorCode, msg);

        core.loginCallback
        .onLoginFailed("OneSDKChannelLoginFail：msg = " + msg + "\terrorCode = " + errorCode);
    }

}
