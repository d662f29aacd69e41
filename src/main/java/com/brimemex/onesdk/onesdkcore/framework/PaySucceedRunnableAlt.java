/*
 * Reports a successful channel payment. It logs the success for the order, calls the core's pay
 * callback with the order id, logs that the game was notified, and records the success against the
 * product id in SdkAnalytics.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;
import com.brimemex.onesdk.analytics.SdkAnalytics;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

class PaySucceedRunnableAlt implements Runnable {

    private final OneSDKCore2 core;
    private final OneSDKOrderParams orderParams;
    private final String orderId;

    PaySucceedRunnableAlt(OneSDKCore2 core, OneSDKOrderParams orderParams, String orderId) {
        this.core = core;
        this.orderParams = orderParams;
        this.orderId = orderId;
    }

    @Override
    public void run() {
        InnerAnalyticsAPI.getInstance().logOrder_ChannelOrderSuccess(orderId);
        LogUtil.d(OneSDKCore2.TAG, "onCommonChannelPaySucceed");
        // core.payCallback is read when this runs, so the callback from the latest pay call
        // receives the result.
        core.payCallback.onPaySucceed(orderId);
        InnerAnalyticsAPI.getInstance().logOrder_NotifyGameSuccess();

        SdkAnalytics.onPaySuccess(orderParams.getProductId());//参数产品ID
    }
}
