/*
 * Mutable holder for the logged-in account, with plain getters and setters.
 */
package com.brimemex.onesdk.onesdkcore.bean;

/**
 * 当前 OneSDK 登录账号
 */
public class OneSDKAccount {
    /**
     * The strings start as "", so before login the getters return empty text rather than null; a
     * setter can still store null.
     */
    private String userId = "";
    private String token = "";
    private String IP = "";
    /**
     * newUser defaults to false and prevLoginTime to 0 until they are set.
     */
    private boolean newUser;
    private long prevLoginTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public long getPrevLoginTime() {
        return prevLoginTime;
    }

    public void setPrevLoginTime(long prevLoginTime) {
        this.prevLoginTime = prevLoginTime;
    }
}
