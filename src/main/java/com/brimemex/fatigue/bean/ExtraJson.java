/*
 * Gson-annotated holder for two channel strings, serialized under the keys "subchannelId" and
 * "uchannel"; it can only be written, with setters but no getters.
 */
package com.brimemex.fatigue.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExtraJson {
    @SerializedName("subchannelId")
    @Expose
    private String subchannelId;
    @SerializedName("uchannel")
    @Expose
    private String uchannel;

    public void setSubchannelId(String subchannelId) {
        this.subchannelId = subchannelId;
    }

    public void setUchannel(String uchannel) {
        this.uchannel = uchannel;
    }
}
