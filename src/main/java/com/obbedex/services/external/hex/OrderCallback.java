/*
 * Receives the PayOrder once an order has been created.
 */
package com.obbedex.services.external.hex;

/**
 * 订单创建成功回调。
 */
public interface OrderCallback {

    void onOrderCreated(PayOrder order);
}
