/*
 * Reports a cancelled channel payment. It logs the cancel for the order, calls the core's pay
 * callback with the order id, logs that the game was notified, and records the cancel against the
 * product id in SdkAnalytics.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;
import com.brimemex.onesdk.analytics.SdkAnalytics;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

class PayCancelRunnableAlt implements Runnable {

    private final OneSDKCore2 core;
    private final OneSDKOrderParams orderParams;
    private final String orderId;

    PayCancelRunnableAlt(OneSDKCore2 core, OneSDKOrderParams orderParams, String orderId) {
        this.core = core;
        this.orderParams = orderParams;
        this.orderId = orderId;
    }

    @Override
    public void run() {
        InnerAnalyticsAPI.getInstance().logOrder_ChannelOrderCancel(orderId);
        LogUtil.d(OneSDKCore2.TAG, "onCommonChannelPayCancelled");
        // core.payCallback is read when this runs, so the result reaches the callback stored by
        // the most recent pay call.
        core.payCallback.onPayCancelled(orderId);
        InnerAnalyticsAPI.getInstance().logOrder_NotifyGameCancel();

        SdkAnalytics.onPayCancel(orderParams.getProductId());//参数产品ID
    }
}
