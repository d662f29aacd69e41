/*
 * Three outcomes cover the channel step and two cover the OneSDK server step; both failure
 * callbacks carry an error code.
 */
package com.brimemex.onesdk.onesdkcore.framework;

/**
 * 两段登录的结果：先是渠道登录（CommonChannel），成功后是 OneSDK 服务器登录（OneSDK）
 */
public interface IChannelLogin {
    void onCommonChannelLoginSucceed();

    void onCommonChannelLoginFail(int errorCode, String msg);

    void onCommonChannelLoginCancelled();

    void onOneSDKLoginSucceed();

    void onOneSDKLoginFail(int errorCode, String msg);
}
