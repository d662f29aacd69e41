/*
 * Dialog click listener that, on any button, reports channel pay success to the stored pay
 * callback; the stored channel reference is never read.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.content.DialogInterface;

import com.brimemex.onesdk.onesdkcore.framework.IChannelPay;

/**
 * 支付成功的回调接口监听实现
 */
class PaySuccessClickListener implements DialogInterface.OnClickListener {

    final OneSDKChannel channel;
    final IChannelPay iChannelPay;

    PaySuccessClickListener(OneSDKChannel channel, IChannelPay iChannelPay) {
        this.channel = channel;
        this.iChannelPay = iChannelPay;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        iChannelPay.onCommonChannelPaySucceed();
    }

}
