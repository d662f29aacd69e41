/*
 * Maps a platform id to a package name and asks the package manager whether that package is
 * installed.
 */
package com.brimemex.oneshare.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the app that ShareManager shares into for a platform id is installed. Ids 0 and 1 go to
 * the system share sheet, which needs no third app.
 */
public class AppInstallChecker {

    public static boolean isInstalled(int platformId, Context context) {
        String packageName;
        switch (platformId) {
            case 0:
            case 1:
                // No lookup is made for these ids.
                return true;
            case 2:
                packageName = "com.tencent.mobileqq";
                break;
            case 3:
            // Both ids check the same package.
            case 4:
                packageName = "com.tencent.mm";
                break;
            case 5:
                packageName = "tv.danmaku.bili";
                break;
            case 6:
                packageName = "com.taptap";
                break;
            default:
                // Unknown ids count as not installed.
                return false;
        }
        try {
            // Flag 0 asks for no extra package details; the lookup only needs to succeed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
