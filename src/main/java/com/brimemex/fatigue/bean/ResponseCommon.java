/*
 * Reply of the fatigue calls. code and message come from the parent, requestIp and timerClose sit
 * at the top level, and result carries the per-user fatigue state.
 */
package com.brimemex.fatigue.bean;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 防沉迷接口（preLogin、roleLogin、heartbeat、saveUserIdentification）的响应
 */
public class ResponseCommon extends BaseResponseCommon {
    /**
     * A top-level key. The nested result object has its own requestIp field.
     */
    @Expose
    @SerializedName("requestIp")
    private String requestIp;
    // 1：关闭时段防沉迷（不再心跳）
    @Expose
    @SerializedName("timerClose")
    private int timerClose;
    @Expose
    @SerializedName("result")
    private FatigueManageBaseInfo result;

    public String getRequestIp() {
        return requestIp;
    }

    public int getTimerClose() {
        return timerClose;
    }

    public FatigueManageBaseInfo getResult() {
        return result;
    }
}
