/*
 * Single outcome callback shared by CertifyLauncher and CertifyUtil.
 */
package com.brimemex.fatigue.certify.open;

/**
 * 实名认证结果：code 为0认证成功，其他为失败或取消
 */
public interface ISetCertifyIntentCallback {
    void onCertifyResult(int code, String msg);
}
