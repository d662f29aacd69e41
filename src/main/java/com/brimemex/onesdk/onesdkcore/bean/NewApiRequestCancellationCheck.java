/*
 * Request body that adds the user id, a temporary token and an extra string map to the common
 * fields; setters only assign, and any field left unset stays null.
 */
package com.brimemex.onesdk.onesdkcore.bean;

import java.util.Map;

/**
 * 查询账号注销状态
 */
public class NewApiRequestCancellationCheck extends NewApiRequestCommon {
    private String userId;
    private String tempToken;
    private Map<String, String> extraJson;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }

    public void setExtraJson(Map<String, String> extraJson) {
        this.extraJson = extraJson;
    }
}
