/*
 * Publishes, through a static flag and the class monitor, that the application has attached its
 * base context, so threads waiting on this class can go on.
 */
package com.brimemex.onesdk.onesdkcore.openonesdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;

/**
 * 游戏的 Application。OneSDKCore2 加载渠道类前在本类上等待多 dex 加载完成；
 * Android 5.0 起系统自行加载全部 dex，无需等待。
 */
public class SDKMultidexApplication extends Application {

    private static boolean mutiDexLoaded;

    public static boolean useMutiDex() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasLoadMutiDex() {
        return mutiDexLoaded;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 旧系统上由游戏打包时合入的 multidex 在此之前完成加载
        synchronized (SDKMultidexApplication.class) {
            mutiDexLoaded = true;
            // The flag is set inside the same lock that notifyAll uses, so a waiter that checks
            // the flag under that lock before waiting cannot miss the wake-up.
            SDKMultidexApplication.class.notifyAll();
        }
    }
}
