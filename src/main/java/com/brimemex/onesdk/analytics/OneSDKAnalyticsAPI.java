package com.brimemex.onesdk.analytics;

import com.brimemex.onesdk.onesdkcore.IProguard;

import java.util.Map;

/**
 * 游戏使用的统计接口，事件与 OneSDK 内部事件走同一个上报任务。初始化时创建。
 */
public final class OneSDKAnalyticsAPI implements IProguard {

    private static final OneSDKAnalyticsAPI INSTANCE = new OneSDKAnalyticsAPI();

    private OneSDKAnalyticsAPI() {
    }

    public static OneSDKAnalyticsAPI getInstance() {
        return INSTANCE;
    }

    public void logEvent(String eventId, Map<String, String> params) {
        InnerAnalyticsAPI.getInstance().logEvent(eventId, params);
    }
}
