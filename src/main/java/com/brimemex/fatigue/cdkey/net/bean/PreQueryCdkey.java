/*
 * result is null when the reply has no result key, leaving only code and message.
 */
package com.brimemex.fatigue.cdkey.net.bean;

import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * actcode/preQuery 的响应
 */
public class PreQueryCdkey extends BaseResponseCommon {
    @Expose
    @SerializedName("result")
    private UserActiveQualification result;

    public UserActiveQualification getResult() {
        return result;
    }
}
