/*
 * Sends one text share per platform id 0 to 7 and checks what the share screen opened for each.
 * apps[id] holds the expectation for that id: ACTION_CHOOSER means the system chooser, a package
 * name means that app, and null means nothing opens. After the loop, the collected callbacks show
 * which ids reported back on their own.
 */
package com.brimemex.oneshare.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bilibili.share.BiliShareApi;
import com.brimemex.oneshare.ShareTestSupport;
import com.brimemex.oneshare.apps.ShareApp;
import com.brimemex.oneshare.bili.BiliShareSdk;
import com.brimemex.oneshare.open.OneShareAPI;
import com.brimemex.oneshare.open.ShareAction;
import com.brimemex.oneshare.open.builder.TextBuilder;
import com.taptapshare.TapTapShareUtil;
import com.tencent.mm.opensdk.WXShareApi;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    @Test
    public void platformIdsRouteToTheirHandlers() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        OneShareAPI.INSTANCE.init(game, "4001", "key", null);
        // Bilibili sharing is set up before the loop, ahead of id 5, which targets its package.
        BiliShareSdk.init("bili-client", "bili-secret");
        // All four target apps are installed, so every app-specific id finds its app instead of
        // failing as missing.
        ShareTestSupport.install(Tencent.PACKAGE, WXShareApi.PACKAGE, BiliShareApi.PACKAGE, TapTapShareUtil.PACKAGE);
        String[] apps = {Intent.ACTION_CHOOSER, Intent.ACTION_CHOOSER, Tencent.PACKAGE, WXShareApi.PACKAGE, WXShareApi.PACKAGE,
                BiliShareApi.PACKAGE, TapTapShareUtil.PACKAGE, null};
        ShareTestSupport.Results results = new ShareTestSupport.Results();

        // The loop index doubles as the platform id handed to ShareAction.
        for (int id = 0; id < apps.length; id++) {
            String text = "share " + id;
            OneShareAPI.INSTANCE.share(ShareAction.newAction(TextBuilder.class, id, results).setText(text).setDescription(text).build(), game);
            // The share screen is opened from game, and its own next started activity is what the
            // platform handler launched.
            Activity screen = ShareTestSupport.openShareScreen(game).get();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            if (apps[id] == null) {
                assertNull(opened);
            } else if (apps[id].equals(Intent.ACTION_CHOOSER)) {
                // For chooser ids, the text sits in the intent wrapped in EXTRA_INTENT, not in the
                // chooser intent itself.
                assertEquals(text, opened.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
            } else {
                assertEquals(apps[id], opened.getPackage());
                // The TapTap app's recorded bundle keeps the text under "contents"; the other apps
                // keep it under "text".
                String shared = apps[id].equals(TapTapShareUtil.PACKAGE) ? "contents" : "text";
                assertEquals(text, ShareApp.lastShared(apps[id]).getString(shared));
            }
        }
        // Only ids 5 and 6 report success right away. Id 7 opens nothing and reports a failure
        // message and then code 1003, in that order.
        assertEquals("[succeed 5, succeed 6, failed 7 不支持该分享平台, code 7 1003]", results.toString());
    }
}
