// Stand-in for the WeChat open SDK's share entry. WeChat is installed only when the PackageManager
// knows com.tencent.mm; a share then goes to it with the app id and scene, and its answer comes
// back through the calling activity's onActivityResult (see ShareApp).
package com.tencent.mm.opensdk;

import android.app.Activity;
import android.os.Bundle;

import com.brimemex.oneshare.apps.ShareApp;

public class WXShareApi extends ShareApp {
    public static final String PACKAGE = "com.tencent.mm";
    public static final int REQUEST_CODE = 5701;

    private final String appId;

    public WXShareApi(String appId) {
        this.appId = appId;
    }

    /** @return false when WeChat is not installed */
    public boolean share(Activity activity, Bundle message, boolean timeline) {
        message.putString("appId", appId);
        message.putBoolean("timeline", timeline);
        return send(activity, PACKAGE, message, REQUEST_CODE);
    }
}
