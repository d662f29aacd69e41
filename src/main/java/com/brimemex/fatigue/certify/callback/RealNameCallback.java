/*
 * CertifyLauncher forwards every upload result through this callback, failures included.
 */
package com.brimemex.fatigue.certify.callback;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;

/**
 * 上报实名信息的结果：code 为0时 info 为服务端返回的实名信息
 */
public interface RealNameCallback {
    void onResult(int code, String msg, FatigueManageBaseInfo info);
}
