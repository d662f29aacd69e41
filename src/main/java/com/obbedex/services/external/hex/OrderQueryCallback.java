/*
 * Receives the status of each queried order as OrderItem entries.
 */
package com.obbedex.services.external.hex;

import java.util.List;

/**
 * 订单状态查询回调；失败时为空列表。
 */
public interface OrderQueryCallback {

    void onOrdersQueried(List<OrderItem> orderItems);
}
