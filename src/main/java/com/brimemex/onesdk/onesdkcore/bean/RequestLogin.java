/*
 * Login body that adds the channel uid and token, a version string and a string-to-string extra
 * map to the common fields; setters only assign.
 */
package com.brimemex.onesdk.onesdkcore.bean;

import java.util.HashMap;

/**
 * 登录请求
 */
public class RequestLogin extends RequestCommon {
    private String channelUid;
    private String channelToken;
    private String version;
    private HashMap<String, String> extraJson;

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setExtraJson(HashMap<String, String> extraJson) {
        this.extraJson = extraJson;
    }
}
