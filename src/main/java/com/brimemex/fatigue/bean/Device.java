/*
 * Write-only holder: it has setters but no getters, so its values are read back only by
 * serialization, under the keys in @SerializedName. Fields never set stay null.
 */
package com.brimemex.fatigue.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 请求参数 device 的内容，按 @Expose 字段序列化为 JSON
 */
public class Device {
    @Expose
    @SerializedName("deviceId")
    private String deviceId;
    @Expose
    @SerializedName("deviceModel")
    private String deviceModel;
    @Expose
    @SerializedName("deviceSys")
    private String deviceSys;
    @Expose
    @SerializedName("ndid")
    private String ndid;
    @Expose
    @SerializedName("udid")
    private String udid;
    @Expose
    @SerializedName("idfa")
    private String idfa;
    @Expose
    @SerializedName("deviceType")
    private String deviceType;
    @Expose
    @SerializedName("appVersion")
    private String appVersion;
    @Expose
    @SerializedName("sdkVersion")
    private String sdkVersion;
    @Expose
    @SerializedName("packageName")
    private String packageName;

    /**
     * Each setter stores its argument as it is, with no trimming or null check.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceSys(String deviceSys) {
        this.deviceSys = deviceSys;
    }

    public void setNdid(String ndid) {
        this.ndid = ndid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
