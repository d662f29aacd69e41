/*
 * Order response that adds msg, the OneSDK order id and an untyped extraOne, all read through
 * getters only.
 */
package com.brimemex.onesdk.onesdkcore.bean;

/**
 * 下单应答
 */
public class ResponseOrder extends ResponseCommon {
    private String msg;
    private String orderId;
    private Object extraOne;

    public String getMsg() {
        return msg;
    }

    public String getOrderId() {
        return orderId;
    }

    public Object getExtraOne() {
        return extraOne;
    }
}
