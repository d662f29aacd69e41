// Stand-in for the overseas login SDK (com.wellevia.global.core.GlobalSDKUIPlatform). Sign-in is not
// rebuilt: no media id is configured (0) and no user is signed in (null).
package com.wellevia.global.core;

import android.content.Context;

import com.wellevia.global.core.bean.UserInfo;

public class GlobalSDKUIPlatform {
    private static final GlobalSDKUIPlatform INSTANCE = new GlobalSDKUIPlatform();

    public static GlobalSDKUIPlatform getInstance() {
        return INSTANCE;
    }

    public int getMediaId(Context context) {
        return 0;
    }

    public UserInfo getUserInfo(Context context) {
        return null;
    }
}
