/*
 * Request body that adds the user id, a temporary token, the cancellation id to withdraw and an
 * extra string map to the common fields; it has only setters, so values are write-only here.
 */
package com.brimemex.onesdk.onesdkcore.bean;

import java.util.Map;

/**
 * 撤回账号注销
 */
public class NewApiRequestCancellationCancel extends NewApiRequestCommon {
    private String userId;
    private String tempToken;
    private String cancellationId;
    private Map<String, String> extraJson;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }

    public void setCancellationId(String cancellationId) {
        this.cancellationId = cancellationId;
    }

    public void setExtraJson(Map<String, String> extraJson) {
        this.extraJson = extraJson;
    }
}
