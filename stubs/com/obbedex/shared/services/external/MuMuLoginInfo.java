// Stand-in for the host's optional shared library (com.obbedex.shared): its login result bean.
package com.obbedex.shared.services.external;

public class MuMuLoginInfo {
    private int source;
    private int code;
    private String msg;
    private String uid;
    private String gameUserToken;
    private String nickName;
    private String userToken;
    private boolean bindMobile;
    private boolean setPsw;
    private boolean register;
    private boolean bindWechat;

    public int getSource() {
        return source;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUid() {
        return uid;
    }

    public String getGameUserToken() {
        return gameUserToken;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserToken() {
        return userToken;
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

    public boolean isBindWechat() {
        return bindWechat;
    }
}
