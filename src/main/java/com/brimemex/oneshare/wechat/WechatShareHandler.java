/*
 * Shares a ShareAction through WXShareApi and reports the result. init must run first: it keeps
 * the host activity and builds the API from the provider keyed "wechat". share turns the action
 * into a Bundle, and handleResult turns the returned Intent into a result for ShareHelper.report.
 */
package com.brimemex.oneshare.wechat;

import android.app.Activity;
import android.content.Intent;

import com.brimemex.oneshare.core.ShareLoader;
import com.brimemex.oneshare.core.ShareProvider;
import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.util.ShareHelper;
import com.tencent.mm.opensdk.WXShareApi;

import java.util.Map;

/**
 * Shares to WeChat with the "wechat" app id of the share config: id 4 to moments, 3 to a chat.
 * WeChat's answer comes back through OneShareActivity.onActivityResult.
 */
public class WechatShareHandler implements ShareLoader.ShareHandler {
    private Activity hostActivity;
    private WXShareApi api;

    @Override
    public void init(Activity activity, Map<String, ShareProvider> providers) {
        hostActivity = activity;
        // Without a "wechat" entry, get returns null and this line throws NullPointerException.
        api = new WXShareApi(providers.get("wechat").getAppId());
    }

    public void share(ShareAction action) {
        // A false return goes to ShareHelper.failNotInstalled; nothing is reported here when the
        // call returns true.
        if (!api.share(hostActivity, ShareHelper.toBundle(hostActivity, action), action.getPlatformId() == 4)) {
            ShareHelper.failNotInstalled(hostActivity);
        }
    }

    public void handleResult(Intent data) {
        ShareHelper.report(hostActivity, WXShareApi.resultOf(data));
    }
}
