/*
 * Holds a single order id, which starts as "" so callers get empty text before any order exists.
 */
package com.brimemex.onesdk.onesdkcore.bean;

/**
 * 当前订单信息，orderId 为 OneSDK 订单号
 */
public class OneSDKOrderInfo {
    private String orderId = "";

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
