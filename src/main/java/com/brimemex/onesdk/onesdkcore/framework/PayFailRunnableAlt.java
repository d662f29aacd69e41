/*
 * Reports a failed channel payment. It logs the failure for the order, shows a toast naming the
 * channel, and gives the core's pay callback the order id and a combined message. It then logs
 * that the game was notified and records the failure in SdkAnalytics.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;
import com.brimemex.onesdk.analytics.SdkAnalytics;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;
import com.brimemex.onesdk.onesdkcore.util.ToastUtil;

class PayFailRunnableAlt implements Runnable {

    private final OneSDKCore2 core;
    private final OneSDKOrderParams orderParams;
    private final String orderId;
    private final int errorCode;
    private final String msg;

    PayFailRunnableAlt(OneSDKCore2 core, OneSDKOrderParams orderParams, String orderId, int errorCode, String msg) {
        this.core = core;
        this.orderParams = orderParams;
        this.orderId = orderId;
        this.errorCode = errorCode;
        this.msg = msg;
    }

    @Override
    public void run() {
        InnerAnalyticsAPI.getInstance().logOrder_ChannelOrderFail(orderId);
        LogUtil.d(OneSDKCore2.TAG, "onCommonChannelPayFail errorCode :" + errorCode + "\tmsg :" + msg);
        ToastUtil.makeToastChannelSDK(OneSDKCore2.gameActivity, OneSDKCore2.channel.getChannelName(), OneSDKLocalConfig.getInstance().CORE_PAY_ERROR);

        // Example: order "A1", code 7 and msg "no" give onPayFailed("A1",
        // "onCommonChannelPayFail：msg = no\terrorCode = 7").
        core.payCallback.onPayFailed(orderId, "onCommonChannelPayFail：msg = " + msg + "\terrorCode = " + errorCode);
        InnerAnalyticsAPI.getInstance().logOrder_NotifyGameFail();

        // The code is passed as text, so 7 becomes "7".
        SdkAnalytics.onPayFail(orderParams.getProductId(), String.valueOf(errorCode), msg);//参数产品ID,错误码和错误信息
    }
}
