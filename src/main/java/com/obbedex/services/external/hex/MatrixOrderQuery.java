/*
 * Carries the server order id that an order lookup is made for.
 */
package com.obbedex.services.external.hex;

/**
 * 订单查询条件：服务器订单号。
 */
public class MatrixOrderQuery {

    public String orderId;

    public MatrixOrderQuery(String orderId) {
        this.orderId = orderId;
    }
}
