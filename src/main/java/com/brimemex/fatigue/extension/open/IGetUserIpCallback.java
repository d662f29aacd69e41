/*
 * The server's location object on success, otherwise a code and a message.
 */
package com.brimemex.fatigue.extension.open;

import com.brimemex.fatigue.extension.net.bean.UserIpInfo;

/**
 * IP信息查询结果
 */
public interface IGetUserIpCallback {
    void onQuerySuccess(UserIpInfo ipInfo);

    void onQueryFail(int code, String msg);
}
