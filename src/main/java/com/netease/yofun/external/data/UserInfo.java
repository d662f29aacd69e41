/*
 * Immutable pair of uid and token, built by Api.login on success.
 */
package com.netease.yofun.external.data;

/**
 * 账号 SDK 登录成功的用户：uid 与游戏用户 token
 */
public class UserInfo {
    private final String uid;
    private final String token;

    public UserInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    /**
     * Prints only uid, so the token does not appear in logs.
     */
    @Override
    public String toString() {
        return "UserInfo{uid=" + uid + "}";
    }
}
