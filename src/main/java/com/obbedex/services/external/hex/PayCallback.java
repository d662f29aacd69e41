/*
 * Callback interface through which a pay channel reports one payment outcome.
 */
package com.obbedex.services.external.hex;

/**
 * 支付结果回调。code：0 失败，1 成功，2 结果未知/支付中，3 取消，4 二维码信息 (在 result 中)。
 */
public interface PayCallback {

    void onPayResult(int code, String msg, String result);
}
