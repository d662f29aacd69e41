/*
 * Success carries extraOne and the new order id; failure carries a code and a message.
 */
package com.brimemex.onesdk.onesdkcore.framework;

/**
 * OneSDK 服务器下单结果
 */
public interface IOneSDKChannelPay {
    void onOneSDKPayOrderSucceed(String extraOne, String orderId);

    void onOneSDKPayOrderFailed(int errorCode, String msg);
}
