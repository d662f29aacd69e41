package com.brimemex.onefunction.open.bridge;

/**
 * 渠道桥接调用回调（ChannelBridgeAPIImpl.commonCallFunction 不回调）
 */
public interface IChannelBridgeListener {
}
