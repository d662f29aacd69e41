/*
 * Parsed response that has getters only; fields missing from the body keep their defaults: code 0,
 * with message and result null.
 */
package com.brimemex.onesdk.onesdkcore.bean;

import java.util.Map;

/**
 * 新接口应答，code 0 为成功，result 为附带数据
 */
public class NewApiResponseCommon {
    private int code;
    private String message;
    private Map<String, String> result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getResult() {
        return result;
    }
}
