/*
 * One-method callback that receives the init outcome of the SDK or of a channel.
 */
package com.obbedex.services.external.hex;

/**
 * 支付 SDK / 渠道初始化结果：code 1 成功，0 失败；channels 为初始化失败的渠道。
 */
public interface InitCallback {

    void initCallBack(int code, String msg, PayChannel[] channels);
}
