/*
 * Runs OneFunctionSDK.initConfig with only the extension unit, app id 4001 and the caller's app
 * key. Every extension-only test therefore starts from the same configuration. Callers point their
 * domains before calling it, so init reads the test server's URL.
 */
package com.brimemex.onefunction.open;

import android.content.Context;

import com.brimemex.onefunction.open.config.FunExtensionConfig;
import com.brimemex.onefunction.open.config.FunctionConfig;

/** Shared by the OneFunction and Unity bridge tests. */
public final class OneFunctionTestSupport {

    private OneFunctionTestSupport() {
    }

    /** The game's initConfig with the extension unit only (app 4001). */
    public static void initExtension(Context context, String appKey) {
        OneFunctionSDK.initConfig(context, FunctionConfig.newBuilder().setAppId(4001).setAppKey(appKey)
                .setExtensionConfig(FunExtensionConfig.newBuilder().build()).build());
    }
}
