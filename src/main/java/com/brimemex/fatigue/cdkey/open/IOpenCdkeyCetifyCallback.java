package com.brimemex.fatigue.cdkey.open;

/**
 * 激活码弹窗结果
 */
public interface IOpenCdkeyCetifyCallback {
    // 激活通过
    void cdkeyPass(int code, String msg);

    // 激活失败或取消
    void cdkeyFail(int code, String msg);
}
