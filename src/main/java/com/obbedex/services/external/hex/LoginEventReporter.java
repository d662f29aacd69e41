/*
 * Sends an account_logout analytics event carrying the user's uid and game uid, through the one
 * shared instance, since the constructor is private.
 */
package com.obbedex.services.external.hex;

import java.util.HashMap;

/**
 * 登录相关事件上报：账号登出。
 */
public class LoginEventReporter {

    public static final LoginEventReporter instance = new LoginEventReporter();

    private LoginEventReporter() {
    }

    public void reportLogout(UserInfo2 user) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", user.getUid());
        params.put("game_uid", user.getGameUid());
        Analytics.track("account_logout", params);
    }
}
