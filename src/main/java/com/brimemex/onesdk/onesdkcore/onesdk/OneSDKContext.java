/*
 * Static holder for the game Activity; only classes in this package can set it, and each set
 * replaces the previous one.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import android.app.Activity;

/**
 * 当前游戏 Activity，由 OneSDKAPI 在 init 和 onCreate 时设置
 */
public final class OneSDKContext {

    private static Activity gameActivity;

    private OneSDKContext() {
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    static void setGameActivity(Activity activity) {
        gameActivity = activity;
    }
}
