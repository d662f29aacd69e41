// Stand-in for the QQ open SDK's Tencent entry. Until the app grants the SDK permission
// (setIsPermissionGranted) it does not look for QQ at all; QQ is installed only when the
// PackageManager knows com.tencent.mobileqq. A share goes to QQ with the app id, and its answer
// comes back through the calling activity's onActivityResult (see ShareApp).
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

import com.brimemex.oneshare.apps.ShareApp;

public class Tencent extends ShareApp {
    public static final String PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_CODE = 10103;

    private static boolean permissionGranted;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    /**
     * Takes no Context here, unlike the QQ SDK's createInstance, which also needs one.
     */
    public static Tencent createInstance(String appId) {
        return new Tencent(appId);
    }

    /** @return false when QQ is not installed (or the SDK may not look) */
    public boolean shareToQQ(Activity activity, Bundle params) {
        if (!permissionGranted) {
            return false;
        }
        params.putString("appId", appId);
        return send(activity, PACKAGE, params, REQUEST_CODE);
    }
}
