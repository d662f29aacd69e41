/*
 * Success hands back extraOne as a string; failure carries an error code and a message.
 */
package com.brimemex.onesdk.onesdkcore.framework;

/**
 * OneSDK 服务器登录结果，extraOne 为服务器返回的 extraOne（JSON）或 null
 */
public interface IOneSDKChannelLogin {
    void onOneSDKChannelLoginSucceed(String extraOne);

    void onOneSDKChannelLoginFailed(int errorCode, String msg);
}
