/*
 * A single yes-or-no check asked before each repeated status query.
 */
package com.obbedex.services.external.hex;

/**
 * 由调用方决定是否继续查询支付状态。
 */
public interface PayResultListener {

    boolean canQueryStatus();
}
