/*
 * Holds one order's server id, app order id and status code.
 */
package com.obbedex.services.external.hex;

/**
 * 订单状态：4 已支付，3 失败，2 超时，-1 未知，其他为待支付。
 */
public class OrderItem {

    public String orderId;

    public String appOrderId;

    public int status;
}
