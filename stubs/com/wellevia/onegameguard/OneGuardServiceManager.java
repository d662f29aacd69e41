// Stand-in for the anti-cheat SDK's entry point (com.wellevia.onegameguard.OneGuardServiceManager).
// The anti-cheat engine is not rebuilt: it takes the game's calls and does nothing with them.
package com.wellevia.onegameguard;

import android.content.Context;

public class OneGuardServiceManager {
    private static final OneGuardServiceManager INSTANCE = new OneGuardServiceManager();

    public static OneGuardServiceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, InitConfig config) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void setUserInfo(UserInfoConfig userInfo) {
    }
}
