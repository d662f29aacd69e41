package com.brimemex.onefunction.open.bridge;

/**
 * 渠道桥接调用参数（ChannelBridgeAPIImpl.commonCallFunction 只记录日志）
 */
public class ChannelBridgeParam {
}
