/*
 * Contract for one payment channel: initConfig and init prepare it, the long pay() creates a new
 * order and starts paying it, the short pay() resumes the current order, and release and reset
 * clear it.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

/**
 * 单个支付渠道的处理接口 (AbstractMatrixPay 及其子类)。
 */
public interface MatrixPayApi {

    void initConfig(InitParams config);

    /**
     * 渠道初始化，结果回调 callback
     */
    void init(Context context, InitCallback callback);

    /**
     * 创建订单并发起支付
     */
    void pay(Context context, PayChannel channel, String appOrderId, double orderPrice, String orderCurrency,
             String productId, String productName, PayParams payParams, PayCallback callback,
             PayResultListener listener);

    /**
     * 继续当前订单的支付 (重新展示或继续查询)
     */
    void pay(Context context, PayChannel channel, PayCallback callback, PayResultListener listener);

    void release();

    void reset();
}
