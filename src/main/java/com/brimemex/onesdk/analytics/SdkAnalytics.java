/*
 * Records the login and payment funnel as debug log lines under one tag. Each static method only
 * builds a message and hands it to LogUtil.d, and the class keeps no state.
 */
package com.brimemex.onesdk.analytics;

import com.brimemex.onesdk.onesdkcore.util.LogUtil;

/**
 * 登录与支付漏斗的埋点。本包未接入第三方归因统计，埋点只记日志。
 */
public final class SdkAnalytics {

    private static final String TAG = "SdkAnalytics";

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private SdkAnalytics() {
    }

    public static void onLoginStart() {
        LogUtil.d(TAG, "onLoginStart");
    }

    public static void onLoginSuccess() {
        LogUtil.d(TAG, "onLoginSuccess");
    }

    public static void onLoginCancel() {
        LogUtil.d(TAG, "onLoginCancel");
    }

    /**
     * Null arguments are joined as the text "null", so a call with a missing message still logs.
     */
    public static void onLoginFail(int code, String msg) {
        LogUtil.d(TAG, "onLoginFail code=" + code + " msg=" + msg);
    }

    public static void onPayStart(String productId) {
        LogUtil.d(TAG, "onPayStart productId=" + productId);
    }

    public static void onPaySuccess(String productId) {
        LogUtil.d(TAG, "onPaySuccess productId=" + productId);
    }

    public static void onPayCancel(String productId) {
        LogUtil.d(TAG, "onPayCancel productId=" + productId);
    }

    public static void onPayFail(String productId, String code, String msg) {
        LogUtil.d(TAG, "onPayFail productId=" + productId + " code=" + code + " msg=" + msg);
    }
}
