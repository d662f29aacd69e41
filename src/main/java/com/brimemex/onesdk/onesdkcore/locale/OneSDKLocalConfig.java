/*
 * Serves fixed UI message strings as public final fields of one eagerly created instance, reached
 * through getInstance.
 */
package com.brimemex.onesdk.onesdkcore.locale;

/**
 * OneSDK 的界面文字（境内简体中文）
 */
public final class OneSDKLocalConfig {

    /**
     * MAINLAND is the only mode, and OneSDKDevConfig.Builder uses it as its default.
     */
    public enum LocaleMode {
        MAINLAND
    }

    private static final OneSDKLocalConfig INSTANCE = new OneSDKLocalConfig();

    /**
     * These are instance fields, not static ones, so callers read them through getInstance().
     */
    public final String CORE_NO_INIT = "SDK尚未初始化成功，请稍后再试";
    public final String CORE_NO_LOGIN = "请先登录";
    public final String CORE_LOGIN = "登录失败，请稍后再试";
    public final String CORE_PAY_ERROR = "支付失败，请稍后再试";
    public final String CORE_LOGOUT_PAY = "登录状态已变化，请重新登录后支付";
    public final String CORE_NETWORK_ERROR = "网络异常，请稍后再试";
    public final String CORE_NET_ENV = "网络未连接，请检查网络设置";
    public final String CORE_NET_REQUEST = "请求中，请稍候…";
    public final String CORE_CHECK = "登录验证中，请稍候…";
    public final String CORE_ORDER = "订单创建中，请稍候…";

    private OneSDKLocalConfig() {
    }

    public static OneSDKLocalConfig getInstance() {
        return INSTANCE;
    }
}
