/*
 * Login response that adds msg, the OneSDK uid and token, and an untyped extraOne that callers
 * must cast or serialize again.
 */
package com.brimemex.onesdk.onesdkcore.bean;

/**
 * 登录应答。extraOne 保持 Object，Gson 解析为 Map（数字为 Double）
 */
public class ResponseLogin extends ResponseCommon {
    private String msg;
    private String uid;
    private String token;
    private Object extraOne;

    public String getMsg() {
        return msg;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public Object getExtraOne() {
        return extraOne;
    }
}
