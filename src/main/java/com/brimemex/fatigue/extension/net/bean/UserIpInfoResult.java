/*
 * The location object sits under result and is null if that key is absent.
 */
package com.brimemex.fatigue.extension.net.bean;

import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * user/getIpInfo 的响应
 */
public class UserIpInfoResult extends BaseResponseCommon {
    @Expose
    @SerializedName("result")
    private UserIpInfo result;

    public UserIpInfo getResult() {
        return result;
    }
}
