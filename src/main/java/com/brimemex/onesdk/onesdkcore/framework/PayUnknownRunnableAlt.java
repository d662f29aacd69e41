/*
 * Reports a channel payment whose outcome is unknown. It logs it for the order, passes the order
 * id and message to the core's pay callback's onPayUnkown, logs the notification, and records the
 * product id in SdkAnalytics through onPayCancel.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;
import com.brimemex.onesdk.analytics.SdkAnalytics;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

class PayUnknownRunnableAlt implements Runnable {

    private final OneSDKCore2 core;
    private final OneSDKOrderParams orderParams;
    private final String orderId;
    private final String msg;

    PayUnknownRunnableAlt(OneSDKCore2 core, OneSDKOrderParams orderParams, String orderId, String msg) {
        this.core = core;
        this.orderParams = orderParams;
        this.orderId = orderId;
        this.msg = msg;
    }

    @Override
    public void run() {
        InnerAnalyticsAPI.getInstance().logOrder_ChannelOrderUnknown(orderId);
        LogUtil.d(OneSDKCore2.TAG, "onCommonChannelPayUnknow msg :" + msg);

        // The channel's message is handed over unchanged; it is not wrapped the way the failure
        // messages are.
        core.payCallback.onPayUnkown(orderId, msg);
        InnerAnalyticsAPI.getInstance().logOrder_NotifyGameUnknown();

        SdkAnalytics.onPayCancel(orderParams.getProductId());//参数产品ID
    }
}
