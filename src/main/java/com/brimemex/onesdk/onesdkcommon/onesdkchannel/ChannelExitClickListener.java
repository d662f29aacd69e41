/*
 * Dialog click listener that, on any button, tells the stored exit callback that the channel has
 * its own exit view; the stored channel reference is kept but onClick never reads it.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.content.DialogInterface;

import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;

/**
 * 渠道退出的回调接口监听实现
 */
class ChannelExitClickListener implements DialogInterface.OnClickListener {

    final OneSDKChannel channel;
    final IOneSDKAPICallback.IExitCallback iExitCallBack;

    ChannelExitClickListener(OneSDKChannel channel, IOneSDKAPICallback.IExitCallback iExitCallBack) {
        this.channel = channel;
        this.iExitCallBack = iExitCallBack;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        iExitCallBack.onChannelHasExitView();
    }

}
