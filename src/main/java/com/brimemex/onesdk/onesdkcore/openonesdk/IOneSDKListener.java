/*
 * Single-method callback carrying a numeric result and a JSON text payload.
 */
package com.brimemex.onesdk.onesdkcore.openonesdk;

/**
 * 通用结果回调：retCode 为 0 表示成功，extraJson 为附带数据
 */
public interface IOneSDKListener {
    void onOneSDKListenerCallBack(int retCode, String extraJson);
}
