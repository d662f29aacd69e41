/*
 * Base of the NewApiRequest* classes, holding the app id, platform id, a raw device map, t and
 * sign. Setters only assign, and because field names become parameter names, renaming a field
 * changes what is sent.
 */
package com.brimemex.onesdk.onesdkcore.bean;

import java.util.HashMap;

/**
 * 新接口请求的公共字段，由 VolleyRequestManager 填写并签名，字段名即参数名
 */
public class NewApiRequestCommon {
    private int appId;
    private int platformId;
    private HashMap device;
    private long t;
    private String sign;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public void setDevice(HashMap device) {
        this.device = device;
    }

    public void setT(long t) {
        this.t = t;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
