/*
 * Adds the user, order and product fields for one purchase, plus an extra string map, to the
 * common request fields; setters only assign.
 */
package com.brimemex.onesdk.onesdkcore.bean;

import java.util.Map;

/**
 * 未成年人支付提示查询，amount 单位为分
 */
public class NewApiRequestMinorOrderTips extends NewApiRequestCommon {
    private String userId;
    private String token;
    private String appOrder;
    /**
     * Held as an int in cents, so 6.00 yuan goes in as 600 and the int range caps the amount at
     * 2147483647.
     */
    private int amount;
    /**
     * serverId is an int, unlike the string ids next to it.
     */
    private int serverId;
    private String productId;
    private String productName;
    private Map<String, String> extraJson;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppOrder(String appOrder) {
        this.appOrder = appOrder;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setExtraJson(Map<String, String> extraJson) {
        this.extraJson = extraJson;
    }
}
