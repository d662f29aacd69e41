/*
 * An absent key reads as 0, the value that is not 1, for both flags.
 */
package com.brimemex.fatigue.cdkey.net.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 用户激活资格（actcode/preQuery 的 result），原样返回给游戏
 */
public class UserActiveQualification {
    // 1：该区服需要激活码
    @Expose
    @SerializedName("openActCode")
    private int openActCode;
    // 1：用户已激活
    @Expose
    @SerializedName("activated")
    private int activated;

    public int getOpenActCode() {
        return openActCode;
    }

    public int getActivated() {
        return activated;
    }

    @Override
    public String toString() {
        return "UserActiveQualification{openActCode=" + openActCode + ", activated=" + activated + "}";
    }
}
