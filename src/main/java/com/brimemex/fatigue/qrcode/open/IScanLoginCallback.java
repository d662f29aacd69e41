/*
 * Reports whether a scanned-code login succeeded, as one flag.
 */
package com.brimemex.fatigue.qrcode.open;

/**
 * 扫码登录结果
 */
public interface IScanLoginCallback {
    void iScanLoginCallback(boolean isSuccess);
}
