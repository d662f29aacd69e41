/*
 * Listener for the results that Api broadcasts to every registered action.
 */
package com.netease.yofun.external;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

/**
 * 渠道接收的结果回调，由 Api.register 注册。code 0 为成功，9002 为用户取消。
 */
public interface HubAction {
    void onInit(int code, String msg);

    void onSplash();

    /**
     * userInfo is null unless code is 0.
     */
    void onLogin(int code, String msg, UserInfo userInfo);

    /**
     * payInfo is the object passed to Api.pay.
     */
    void onPay(int code, String msg, PayInfo payInfo);

    /**
     * 注销，包括游戏调用的注销与账号 SDK 内发起的注销（切换账号、用户中心退出等）
     */
    void onLogout(int code);

    void onQuit(boolean realQuit);

    void onIsShowingSdkUi(boolean isShowing);
}
