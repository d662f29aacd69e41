/*
 * The flag and the prompt sit in the nested Result, not at the top level of the reply.
 */
package com.brimemex.fatigue.cdkey.net.bean;

import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * actcode/query 的响应：是否需要激活码及提示文案
 */
public class QueryCdkey extends BaseResponseCommon {
    @Expose
    @SerializedName("result")
    private Result result;

    public Result getResult() {
        return result;
    }

    /**
     * Static nested class, so Gson can build it without an outer QueryCdkey instance.
     */
    public static class Result {
        // 1：需要填写激活码
        @Expose
        @SerializedName("openActCode")
        private int openActCode;
        @Expose
        @SerializedName("actCodePrompt")
        private String actCodePrompt;

        public int getOpenActCode() {
            return openActCode;
        }

        public String getActCodePrompt() {
            return actCodePrompt;
        }
    }
}
