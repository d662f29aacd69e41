/*
 * Starts the channel payment for an order that OneSDK has created. It logs the channel-order start
 * with the order id and product id, stores the id on the ChannelPay, and then calls the channel's
 * onPayImpl with the extra data.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;

class OneSDKPaySucceedRunnableAlt implements Runnable {

    private final OneSDKOrderParams orderParams;
    private final ChannelPay channelPay;
    private final String productId;
    private final String orderId;
    private final String extraOne;

    OneSDKPaySucceedRunnableAlt(OneSDKOrderParams orderParams, ChannelPay tempChannelPay, String productId, String orderId, String extraOne) {
        this.orderParams = orderParams;
        this.channelPay = tempChannelPay;
        this.productId = productId;
        this.orderId = orderId;
        this.extraOne = extraOne;
    }

    @Override
    public void run() {
        InnerAnalyticsAPI.getInstance().logOrder_ChannelOrderStart(orderId, productId);
        // This is set before onPayImpl so that every result the channel reports through channelPay
        // carries this order id.
        channelPay.setOrderId(orderId);
        OneSDKCore2.channel.onPayImpl(orderParams, extraOne, channelPay);
    }
}
