// Stand-in for the host's optional shared library (com.obbedex.shared): the account record that
// older builds serialized into the local account store. Only read back here, when an old record
// is migrated to UserInfo2.
package com.obbedex.shared.services.data.bean;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int uid;
    private String token;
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

    public int getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getGameToken() {
        return gameToken;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public String getGameUid() {
        return gameUid;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isPriorLogin() {
        return priorLogin;
    }

    public boolean isLogin() {
        return login;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    public boolean isRegister() {
        return register;
    }

    public boolean isLastSignInWithPassword() {
        return lastSignInWithPassword;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }
}
