// Stand-in for the TapTap share SDK's checks. TapTap is installed only when the PackageManager knows
// com.taptap; every TapTap this stand-in knows can take a share.
package com.taptapshare;

import android.app.Activity;

import com.brimemex.oneshare.apps.ShareApp;

public class TapTapShareUtil {
    public static final String PACKAGE = "com.taptap";

    public static boolean checkTapTapInstall(Activity activity) {
        return ShareApp.isInstalled(activity, PACKAGE);
    }

    public static boolean checkTapTapSupportShare(Activity activity) {
        return checkTapTapInstall(activity);
    }
}
