/*
 * Success hands over the server's qualification object; failure gives a code and a message.
 */
package com.brimemex.fatigue.cdkey.open;

import com.brimemex.fatigue.cdkey.net.bean.UserActiveQualification;

/**
 * 查询用户激活资格结果
 */
public interface IPreQueryActCodeCallback {
    void onQuerySuccess(UserActiveQualification qualification);

    void onQueryFail(int code, String msg);
}
