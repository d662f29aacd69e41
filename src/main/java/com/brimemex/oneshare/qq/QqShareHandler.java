/*
 * Creates a Tencent instance from the config's "qq" app id at init and starts shares with it, then
 * turns the result intent into a ShareManager report.
 */
package com.brimemex.oneshare.qq;

import android.app.Activity;
import android.content.Intent;

import com.brimemex.oneshare.core.ShareLoader;
import com.brimemex.oneshare.core.ShareProvider;
import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.util.ShareHelper;
import com.tencent.tauth.Tencent;

import java.util.Map;

/**
 * Shares to QQ with the "qq" app id of the share config. QQ's answer comes back through
 * OneShareActivity.onActivityResult.
 */
public class QqShareHandler implements ShareLoader.ShareHandler {
    private Activity hostActivity;
    private Tencent tencent;

    @Override
    public void init(Activity activity, Map<String, ShareProvider> providers) {
        hostActivity = activity;
        // The providers map must hold a "qq" entry, or getAppId is called on null.
        tencent = Tencent.createInstance(providers.get("qq").getAppId());
    }

    public void share(ShareAction action) {
        // A false return is reported as the app not being installed.
        if (!tencent.shareToQQ(hostActivity, ShareHelper.toBundle(hostActivity, action))) {
            ShareHelper.failNotInstalled(hostActivity);
        }
    }

    public void handleResult(Intent data) {
        // Tencent.resultOf gives the code; ShareHelper.report treats 0 as success and -2 as a
        // cancel.
        ShareHelper.report(hostActivity, Tencent.resultOf(data));
    }
}
