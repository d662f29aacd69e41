/*
 * Gives out one eagerly created instance through getInstance; the private constructor blocks any
 * other, and the class holds no state.
 */
package com.brimemex.onesdk.analytics;

import com.brimemex.onesdk.onesdkcore.IProguard;

/**
 * 游戏使用的统计接口，初始化（OneSDKCore2.startAnalytics）时创建
 */
public final class OneSDKAnalyticsAPI implements IProguard {

    private static final OneSDKAnalyticsAPI INSTANCE = new OneSDKAnalyticsAPI();

    private OneSDKAnalyticsAPI() {
    }

    public static OneSDKAnalyticsAPI getInstance() {
        return INSTANCE;
    }
}
