/*
 * Plain settable holder of SDK start-up values: none of the setters checks its value, and any
 * field not set stays null.
 */
package com.obbedex.services.external.hex;

/**
 * 支付 SDK 初始化参数：服务器地址 (scheme://host[:port])、应用 id、签名用的 appKey、渠道与版本。
 */
public class InitParams {

    private String host;

    private String appId;

    private String appKey;

    private String channel;

    private String version;

    public InitParams() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Also the HMAC key of the X-Client-Sign header.
     */
    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The key is left out, so the text can be logged.
     */
    @Override
    public String toString() {
        // An unset field prints as null, since string concatenation turns a null reference into
        // the text null.
        return "InitParams{host=" + host + ", appId=" + appId + ", channel=" + channel + ", version=" + version + "}";
    }
}
