/*
 * Order body that adds the user, token, amount, server, the game's order reference, product data,
 * version and extra values to the common fields; setters only assign.
 */
package com.brimemex.onesdk.onesdkcore.bean;

import java.util.HashMap;

/**
 * 下单请求，amount 单位为分
 */
public class RequestOrder extends RequestCommon {
    private String uid;
    private String token;
    /**
     * Held as an int in cents, so 6.00 yuan goes in as 600.
     */
    private int amount;
    private int serverId;
    private String appOrder;
    /**
     * extraGame is a single string, while extraJson is a string map.
     */
    private String extraGame;
    private String productId;
    private String productName;
    private String version;
    private HashMap<String, String> extraJson;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setAppOrder(String appOrder) {
        this.appOrder = appOrder;
    }

    public void setExtraGame(String extraGame) {
        this.extraGame = extraGame;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setExtraJson(HashMap<String, String> extraJson) {
        this.extraJson = extraJson;
    }
}
