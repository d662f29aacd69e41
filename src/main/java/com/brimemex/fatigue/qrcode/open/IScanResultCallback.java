/*
 * Hands the scanned code's type and raw text back to the game.
 */
package com.brimemex.fatigue.qrcode.open;

/**
 * 扫码结果：codeType 为二维码类型，codeLink 为二维码内容
 */
public interface IScanResultCallback {
    void onScanResult(String codeType, String codeLink);
}
