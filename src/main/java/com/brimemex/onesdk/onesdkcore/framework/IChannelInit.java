/*
 * Callback pair: success carries no data, and failure carries only a message.
 */
package com.brimemex.onesdk.onesdkcore.framework;

/**
 * 渠道初始化结果
 */
public interface IChannelInit {
    void onChannelInitSucceed();

    void onChannelInitFail(String message);
}
