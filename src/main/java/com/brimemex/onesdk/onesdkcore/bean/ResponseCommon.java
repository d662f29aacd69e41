/*
 * Base response that exposes only code, filled by parsing and never through a setter.
 */
package com.brimemex.onesdk.onesdkcore.bean;

/**
 * 旧接口应答，code 0 为成功
 */
public class ResponseCommon {
    private int code;

    public int getCode() {
        return code;
    }
}
