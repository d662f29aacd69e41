/*
 * Plain holder filled per order; its fields are public and set directly.
 */
package com.obbedex.services.external.hex;

/**
 * 服务器创建的订单。orderInfo 为支付宝订单串或二维码地址。
 */
public class PayOrder {

    public String appOrderId;

    public String matrixOrderId;

    public String orderInfo;

    public PayParams payParams;
}
