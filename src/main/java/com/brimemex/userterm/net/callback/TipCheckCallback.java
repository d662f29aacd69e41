/*
 * Receives the tips check reply through a single method.
 */
package com.brimemex.userterm.net.callback;

import com.brimemex.userterm.net.bean.WhetherAgreeTips;

/**
 * 协议检查结果，请求失败时为 null
 */
public interface TipCheckCallback {
    void getWhetherAgreeTips(WhetherAgreeTips whetherAgreeTips);
}
