/*
 * A serializable record of one logged-in account: ids, tokens and account flags, set field by
 * field through setters and turned into the game's login result by convert. Most fields are
 * private with accessors, while token and matrixToken are also public. convert copies only part of
 * the record: platformToken, gameUid, mobile, matrixToken and the login, priorLogin and
 * lastSignInWithPassword flags stay behind.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.external.MuMuLoginInfo;

import java.io.Serializable;

/**
 * 本地登录记录：一个账号一条，加密保存在 MUMU_SDK_1 (LoginInfoDao)。
 */
public class UserInfo2 implements Serializable {

    /**
     * Fixed so that Java serialization keeps accepting instances written before compatible field
     * changes; a different value makes those older serialized forms fail to read.
     */
    private static final long serialVersionUID = 1L;

    private int uid;

    /**
     * 当前账号的 user token
     */
    public String token;

    /**
     * Public, with no accessors, and never copied by convert.
     */
    public String matrixToken;

    private String username;
    private String gameToken;
    private String platformToken;
    private String gameUid;
    private String mobile;
    private boolean priorLogin;
    private boolean login;
    private boolean bindMobile;
    private boolean setPsw;
    private boolean register;
    private boolean lastSignInWithPassword;
    private boolean bindWechat;

    public UserInfo2() {
    }

    /**
     * Login result for the game; source says which screen produced it (101 login, 103 switch).
     */
    public MuMuLoginInfo convert(int source) {
        // Every call builds a new result, so callers may change it without touching this record.
        MuMuLoginInfo info = new MuMuLoginInfo();
        info.setSource(source);
        // Code 0 is always set, and convert checks nothing, so an empty record still yields code 0
        // with uid "0" and null tokens.
        info.setCode(0);
        // The int uid becomes the string the game sees, for example 12345 becomes "12345".
        info.setUid(String.valueOf(uid));
        info.setUserToken(token);
        info.setGameUserToken(gameToken);
        info.setNickName(username);
        info.setBindMobile(bindMobile);
        info.setSetPsw(setPsw);
        info.setRegister(register);
        info.setBindWechat(bindWechat);
        return info;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isPriorLogin() {
        return priorLogin;
    }

    public void setPriorLogin(boolean priorLogin) {
        this.priorLogin = priorLogin;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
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

    public void setSetPsw(boolean setPsw) {
        this.setPsw = setPsw;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public boolean isLastSignInWithPassword() {
        return lastSignInWithPassword;
    }

    public void setLastSignInWithPassword(boolean lastSignInWithPassword) {
        this.lastSignInWithPassword = lastSignInWithPassword;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }
}
