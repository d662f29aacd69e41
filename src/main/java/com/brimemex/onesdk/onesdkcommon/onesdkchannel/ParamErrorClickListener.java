/*
 * Dialog click listener that, on any button, reports a pay failure with code 1 and a fixed
 * parameter-error message; the stored channel reference is never read.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.content.DialogInterface;

import com.brimemex.onesdk.onesdkcore.framework.IChannelPay;

/**
 * 参数错误时的支付失败回调监听实现
 */
class ParamErrorClickListener implements DialogInterface.OnClickListener {

    final OneSDKChannel channel;
    final IChannelPay iChannelPay;

    ParamErrorClickListener(OneSDKChannel channel, IChannelPay iChannelPay) {
        this.channel = channel;
        this.iChannelPay = iChannelPay;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        iChannelPay.onCommonChannelPayFail(1, "参数错误");
    }

}
