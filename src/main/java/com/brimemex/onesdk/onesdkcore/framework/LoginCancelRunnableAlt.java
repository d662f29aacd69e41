/*
 * Handles a cancelled channel login. It logs the cancel, records it in SdkAnalytics, and then
 * calls the core's current login callback, which must already be set.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.analytics.SdkAnalytics;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

class LoginCancelRunnableAlt implements Runnable {

    private final OneSDKCore2 core;

    LoginCancelRunnableAlt(OneSDKCore2 core) {
        this.core = core;
    }

    @Override
    public void run() {
        LogUtil.d(OneSDKCore2.TAG, "onCommonChannelLoginCancelled");

        SdkAnalytics.onLoginCancel();
        core.loginCallback.onLoginCancelled();
    }
}
