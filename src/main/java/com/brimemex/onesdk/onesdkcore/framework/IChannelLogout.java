/*
 * Reports success, or failure with a message only; no error code is passed.
 */
package com.brimemex.onesdk.onesdkcore.framework;

/**
 * 渠道注销结果
 */
public interface IChannelLogout {
    void onChannelLogoutSucceed();

    void onChannelLogoutFail(String msg);
}
