/*
 * Package-private base for a per-order pay callback; it adds the OneSDK order results and
 * setOrderId to the channel outcomes of IChannelPay.
 */
package com.brimemex.onesdk.onesdkcore.framework;

/**
 * 一笔订单的支付结果：OneSDK 下单结果与渠道支付结果，订单号在下单成功后设置
 */
abstract class ChannelPay implements IChannelPay {

    abstract void onOneSDKPayOrderSucceed();

    abstract void onOneSDKPayOrderFailed(int errorCode, String msg);

    abstract void setOrderId(String orderId);
}
