/*
 * Holds one caller's channel settings and hub identifiers as plain mutable fields with matching
 * getters and setters, alongside shared constant names. Nothing is validated, so every field stays
 * null until its setter is called, and copy() produces a second instance carrying the same values.
 */
package com.netease.yofun.external.data;

import com.netease.yofun.util.SdkInfo;

import java.util.Map;

public class ApiInfo {

    /**
     * Both are evaluated once from SdkInfo when the class is initialized, since they are static
     * final.
     */
    public static final String NAME = SdkInfo.getName();
    public static final String VERSION = SdkInfo.getVersion();

    public static final String SP_FILE_CONFIG = "netease_yofun_s_config";
    public static final String SP_CONFIG_LOGIN = "netease_yofun_s_config_login";
    public static final String SP_CONFIG_PAY = "netease_yofun_s_config_pay";
    public static final String SP_CONFIG_SIGN = "netease_yofun_s_config_sign";
    public static final String SP_CONFIG_APP_ID = "netease_yofun_s_app_id";
    public static final String SP_CONFIG_APP_KEY = "netease_yofun_s_app_key";

    private String channel;
    /**
     * Channel key/value settings; may be null, and this class never copies the map itself.
     */
    private Map<String, String> channelConfig;
    private String channelToken;
    private String channelUid;
    private String channelVersion;
    private String hubAppId;
    private String hubDeviceId;
    private String hubUid;

    /**
     * Builds a new instance through the setters. The strings are immutable, but the config map is
     * handed over by reference, so the copy and the original hold the same map object and a put
     * through either one is visible in both.
     */
    public ApiInfo copy() {
        ApiInfo apiInfo = new ApiInfo();
        apiInfo.setChannel(channel);
        apiInfo.setChannelConfig(channelConfig);
        apiInfo.setChannelToken(channelToken);
        apiInfo.setChannelUid(channelUid);
        apiInfo.setChannelVersion(channelVersion);
        apiInfo.setHubAppId(hubAppId);
        apiInfo.setHubDeviceId(hubDeviceId);
        apiInfo.setHubUid(hubUid);
        return apiInfo;
    }

    public String getChannel() {
        return channel;
    }

    public Map<String, String> getChannelConfig() {
        return channelConfig;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public String getChannelVersion() {
        return channelVersion;
    }

    public String getHubAppId() {
        return hubAppId;
    }

    public String getHubDeviceId() {
        return hubDeviceId;
    }

    public String getHubUid() {
        return hubUid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChannelConfig(Map<String, String> channelConfig) {
        this.channelConfig = channelConfig;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public void setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
    }

    public void setHubAppId(String hubAppId) {
        this.hubAppId = hubAppId;
    }

    public void setHubDeviceId(String hubDeviceId) {
        this.hubDeviceId = hubDeviceId;
    }

    public void setHubUid(String hubUid) {
        this.hubUid = hubUid;
    }
}
