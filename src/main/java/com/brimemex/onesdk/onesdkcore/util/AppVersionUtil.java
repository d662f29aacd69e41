/*
 * Reads the app's display label from the package manager.
 */
package com.brimemex.onesdk.onesdkcore.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 应用信息
 */
public final class AppVersionUtil {

    private AppVersionUtil() {
    }

    /**
     * 应用显示名，取不到时为 ""
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // A null ApplicationInfo skips the lookup, and a null label becomes the empty string, so
        // the result is never null.
        CharSequence label = info == null ? null : context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }
}
