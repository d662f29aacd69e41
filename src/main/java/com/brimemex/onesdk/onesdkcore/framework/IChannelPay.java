/*
 * Four outcomes: success, failure with a code, cancellation, and unknown with only a message.
 */
package com.brimemex.onesdk.onesdkcore.framework;

/**
 * 渠道支付结果
 */
public interface IChannelPay {
    void onCommonChannelPaySucceed();

    void onCommonChannelPayFail(int errorCode, String msg);

    void onCommonChannelPayCancelled();

    void onCommonChannelPayUnknow(String msg);
}
