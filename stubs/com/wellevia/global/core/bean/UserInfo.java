// Stand-in for the overseas login SDK's user bean (com.wellevia.global.core.bean.UserInfo).
package com.wellevia.global.core.bean;

public class UserInfo {
    private String uid;
    private String token;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
