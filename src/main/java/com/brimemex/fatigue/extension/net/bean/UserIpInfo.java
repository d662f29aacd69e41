/*
 * There are no setters, so fields are filled by deserialization. Any key absent from the reply
 * reads as null.
 */
package com.brimemex.fatigue.extension.net.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * IP归属地信息（user/getIpInfo 的 result），原样返回给游戏
 */
public class UserIpInfo {
    @Expose
    @SerializedName("ip")
    private String ip;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("province")
    private String province;
    @Expose
    @SerializedName("city")
    private String city;

    public String getIp() {
        return ip;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
