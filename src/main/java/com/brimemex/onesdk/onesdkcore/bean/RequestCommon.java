/*
 * Base of the Request* classes, with app, channel and platform ids plus a raw device map; unlike
 * NewApiRequestCommon it has no t or sign field.
 */
package com.brimemex.onesdk.onesdkcore.bean;

import java.util.HashMap;

/**
 * 旧接口请求的公共字段，由 RequestSender 填写，字段名即参数名
 */
public class RequestCommon {
    private int appId;
    private int channelId;
    private int platformId;
    private HashMap device;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public void setDevice(HashMap device) {
        this.device = device;
    }
}
