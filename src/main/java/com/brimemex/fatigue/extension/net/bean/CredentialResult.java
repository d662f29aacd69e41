/*
 * Response bean that keeps the "result" payload as a raw Gson JsonObject; it has no setter and is
 * filled through Gson.
 */
package com.brimemex.fatigue.extension.net.bean;

import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CredentialResult extends BaseResponseCommon {

    @Expose
    @SerializedName("result")
    private JsonObject result;


    public JsonObject getResult() {
        return result;
    }

}
