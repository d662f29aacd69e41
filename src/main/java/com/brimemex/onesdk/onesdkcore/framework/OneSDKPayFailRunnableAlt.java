/*
 * Holds a failed order's code and message so that a later run can pass both unchanged to the given
 * ChannelPay's onOneSDKPayOrderFailed.
 */
package com.brimemex.onesdk.onesdkcore.framework;

/**
 * ONESDK 支付失败回调
 */
class OneSDKPayFailRunnableAlt implements Runnable {

    private final ChannelPay channelPay;
    private final int errorCode;
    private final String msg;

    OneSDKPayFailRunnableAlt(ChannelPay tempChannelPay, int tempErrorCode, String tempMsg) {
        this.channelPay = tempChannelPay;
        this.errorCode = tempErrorCode;
        this.msg = tempMsg;
    }

    @Override
    public void run() {
        channelPay.onOneSDKPayOrderFailed(errorCode, msg);
    }
}
