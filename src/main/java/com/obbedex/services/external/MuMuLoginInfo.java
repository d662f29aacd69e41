/*
 * Plain mutable bean: the SDK fills it through the setters and the game reads it through the
 * getters, with no checks and no defaults beyond Java's zero, false and null.
 */
package com.obbedex.services.external;

/**
 * Login result handed to the game. Source 101 is a login screen, 103 a switch of account; code 0
 * is success, 1 cancel.
 */
public class MuMuLoginInfo {
    /**
     * Stays 0 until setSource runs, and 0 is neither of the listed sources.
     */
    private int source;
    /**
     * Defaults to 0, the success value, until setCode runs.
     */
    private int code;
    private String msg;
    private String uid;
    /**
     * Kept apart from userToken: each has its own getter and setter, and neither is derived from
     * the other.
     */
    private String gameUserToken;
    private String nickName;
    private String userToken;
    /**
     * The four flags read false whenever the SDK never sets them.
     */
    private boolean bindMobile;
    private boolean setPsw;
    private boolean register;
    private boolean bindWechat;

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameUserToken() {
        return gameUserToken;
    }

    public void setGameUserToken(String gameUserToken) {
        this.gameUserToken = gameUserToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    /**
     * Bean-style setter for a field named setPsw, hence the doubled prefix.
     */
    public void setSetPsw(boolean setPsw) {
        this.setPsw = setPsw;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }
}
