/*
 * Sends bridge log lines to LogUtil under the fixed tag "OneBridge", with d for debug and e for
 * errors; it keeps no state.
 */
package com.brimemex.onesdk.bridge.utils;

import com.brimemex.onesdk.onesdkcore.util.LogUtil;

/**
 * Unity桥接日志，经 OneSDK 的 LogUtil 输出（调试日志仅在 OneSDK 调试模式输出）
 */
public class OneBridgeLog {
    private static final String TAG = "OneBridge";

    public static void d(String msg) {
        LogUtil.d(TAG, msg);
    }

    public static void e(String msg) {
        LogUtil.e(TAG, msg);
    }
}
