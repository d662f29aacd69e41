/*
 * Maps the value BiliShareApi returns at once to a ShareManager result: success, not installed, or
 * a generic failure.
 */
package com.brimemex.oneshare.bilibili;

import android.app.Activity;

import com.bilibili.share.BiliShareApi;
import com.brimemex.oneshare.core.ShareLoader;
import com.brimemex.oneshare.core.ShareManager;
import com.brimemex.oneshare.core.ShareProvider;
import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.util.ShareErrorCodes;
import com.brimemex.oneshare.util.ShareHelper;

import java.util.Map;

/**
 * Shares to bilibili (set up by OneShareAPI.initBiliShare). The app gives no answer back, so a
 * share it has taken counts as success.
 */
public class BiliShareHandler implements ShareLoader.ShareHandler {
    private Activity hostActivity;

    @Override
    public void init(Activity activity, Map<String, ShareProvider> providers) {
        // init must run before share, which reads hostActivity; the providers map is not used.
        hostActivity = activity;
    }

    public void share(ShareAction action) {
        // ShareHelper.toBundle builds the content, and may first write a bitmap to the cache.
        int result = BiliShareApi.share(hostActivity, ShareHelper.toBundle(hostActivity, action));
        if (result == BiliShareApi.SHARED) {
            ShareManager.INSTANCE.succeedShare(hostActivity);
        } else if (result == BiliShareApi.NOT_INSTALLED) {
            ShareHelper.failNotInstalled(hostActivity);
        } else {
            ShareManager.INSTANCE.failShare(hostActivity, ShareErrorCodes.FAILED_CODE, ShareErrorCodes.FAILED_MESSAGE);
        }
    }
}
