/*
 * Shared head of every fatigue server reply. Subclasses add their own result beside code and the
 * message, which lands in msg.
 */
package com.brimemex.fatigue.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 服务端响应公共字段：code 为0表示成功
 */
public class BaseResponseCommon {
    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("message")
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
