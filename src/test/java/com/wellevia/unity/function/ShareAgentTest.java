/*
 * Drives ShareAgent.ShareData, the Unity share entry point, through OneShare. The Unity platform
 * id and JSON payload go to ShareData, ShareTestSupport.openShareScreen launches the pending
 * OneShareActivity, and the target app records what it received, read back with
 * ShareApp.lastShared. Results logs the callbacks, so each test compares its string. setUp creates
 * a game activity, makes it UnityPlayer.currentActivity and initialises OneShareAPI for app 4001,
 * and ShareTestSupport.install makes a target package look installed.
 */
package com.wellevia.unity.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.bilibili.share.BiliShareApi;
import com.brimemex.oneshare.ShareTestSupport;
import com.brimemex.oneshare.apps.ShareApp;
import com.brimemex.oneshare.core.OneShareActivity;
import com.brimemex.oneshare.open.OneShareAPI;
import com.taptapshare.TapTapShareUtil;
import com.tencent.mm.opensdk.WXShareApi;
import com.tencent.tauth.Tencent;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareAgentTest {
    private Activity game;
    /**
     * Records the callbacks in order; toString gives, for example, [succeed 1].
     */
    private final ShareTestSupport.Results results = new ShareTestSupport.Results();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // Each test initialises OneShare again for app 4001 with that test's fresh activity.
        OneShareAPI.INSTANCE.init(game, "4001", "key", null);
    }

    @Test
    public void linkOpensSystemShareSheetAndSucceedsOnReturn() {
        // Unity id 1 with a webPageUrl is a link share through the system.
        ShareAgent.getInstance().ShareData(1, "{\"title\":\"一起来玩\",\"content\":\"新版本上线\",\"webPageUrl\":\"https://game.example/news\"}", results);
        ActivityController<OneShareActivity> screen = ShareTestSupport.openShareScreen(game);

        // A link share opens an ACTION_CHOOSER that wraps a text/plain SEND intent.
        Intent chooser = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("一起来玩", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // EXTRA_TEXT is the content, a newline, then the url, and the title becomes EXTRA_SUBJECT.
        assertEquals("新版本上线\nhttps://game.example/news", send.getStringExtra(Intent.EXTRA_TEXT));
        // No result is reported while the chooser is open.
        assertTrue(results.isEmpty());

        screen.pause().stop().destroy();
        // Success for platform 1 is reported only once the share screen has been torn down.
        assertEquals("[succeed 1]", results.toString());
    }

    @Test
    public void base64ImageGoesToQqWhichMustBeInstalled() {
        // A 4x4 PNG in base64, embedded as base64ImageData.
        String json = "{\"title\":\"截图\",\"base64ImageData\":\"" + base64Png() + "\"}";
        // Unity's 4 is QQ.
        ShareAgent.getInstance().ShareData(4, json, results);
        ShareTestSupport.openShareScreen(game);
        // With QQ absent, Unity id 4 is reported as platform 2: first a failure with a message,
        // then a code callback with 1004.
        assertEquals("[failed 2 未安装分享平台的应用, code 2 1004]", results.toString());

        results.clear();
        ShareTestSupport.install(Tencent.PACKAGE);
        ShareAgent.getInstance().ShareData(4, json, results);
        OneShareActivity screen = ShareTestSupport.openShareScreen(game).get();
        // QQ gets the decoded image as a non-empty file at imagePath, together with the title and
        // the app id.
        Bundle shared = ShareApp.lastShared(Tencent.PACKAGE);
        assertEquals("1104001", shared.getString("appId"));
        assertEquals("截图", shared.getString("title"));
        assertTrue(new File(shared.getString("imagePath")).length() > 0);

        // QQ answers through the activity result; EXTRA_RESULT 0 counts as success and the share
        // screen finishes.
        ShadowActivity.IntentForResult toQq = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(toQq.intent, Activity.RESULT_OK, new Intent().putExtra(ShareApp.EXTRA_RESULT, 0));
        assertEquals("[succeed 2]", results.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void biliTopicImageGoesToBilibiliWithTheClientId() {
        // The client id given here travels with the later share as clientId.
        ShareAgent.getInstance().InitBiliSDK("bili-client", "bili-secret");
        ShareTestSupport.install(BiliShareApi.PACKAGE);
        ShareAgent.getInstance().ShareData(5, "{\"title\":\"活动\",\"content\":\"来参加\",\"netImageUrl\":\"https://img.example/a.png\",\"topicId\":\"77\"}", results);
        ShareTestSupport.openShareScreen(game);

        Bundle shared = ShareApp.lastShared(BiliShareApi.PACKAGE);
        assertEquals("bili-client", shared.getString("clientId"));
        assertEquals("77", shared.getString("topicId"));
        assertEquals("https://img.example/a.png", shared.getString("imageUrl"));
        // The text is the content, a newline, then the image url, as in the link share.
        assertEquals("来参加\nhttps://img.example/a.png", shared.getString("text"));
        // Success is reported as soon as the screen opens; no app result is fed back, unlike the
        // QQ case.
        assertEquals("[succeed 5]", results.toString());
    }

    @Test
    public void tapTapPostCarriesImagesThroughTheFileProvider() throws Exception {
        File first = writeImage("first.png");
        File second = writeImage("second.png");
        ShareTestSupport.install(TapTapShareUtil.PACKAGE);
        // Local image paths become content URIs from the OneShare FileProvider, which keep each
        // file's name under files/.
        ShareAgent.getInstance().ShareData(6, "{\"title\":\"攻略\",\"content\":\"三星通关\",\"localImagePathList\":[\"" + first + "\",\"" + second
                + "\"],\"hashTagId\":\"h1\",\"groupLabelId\":\"g1\",\"tapTapAppId\":\"t1\",\"failUrl\":\"https://fail.example\"}", results);
        ShareTestSupport.openShareScreen(game);

        Bundle post = ShareApp.lastShared(TapTapShareUtil.PACKAGE);
        ArrayList<Uri> images = post.getParcelableArrayList("footerImageUrls");
        assertEquals(Arrays.asList(Uri.parse("content://com.brimemex.persona5x.onesharefileprovider/files/first.png"),
                Uri.parse("content://com.brimemex.persona5x.onesharefileprovider/files/second.png")), images);
        // Payload keys are renamed for TapTap: content becomes contents, hashTagId becomes
        // hashtagIds and tapTapAppId becomes appId.
        assertEquals("攻略|三星通关|h1|g1|t1|https://fail.example", post.getString("title") + "|" + post.getString("contents") + "|"
                + post.getString("hashtagIds") + "|" + post.getString("groupLabelId") + "|" + post.getString("appId") + "|" + post.getString("failUrl"));
        assertEquals("[succeed 6]", results.toString());
    }

    @Test
    public void unityIdsReachTheAppThatIsInstalledChecks() {
        // Id 1, the system sheet, counts as installed without any app; 2 needs WeChat and 4 needs
        // QQ.
        assertTrue(ShareAgent.getInstance().IsInstalled(1));
        assertFalse(ShareAgent.getInstance().IsInstalled(2));
        ShareTestSupport.install(WXShareApi.PACKAGE);
        assertTrue(ShareAgent.getInstance().IsInstalled(2));
        assertFalse(ShareAgent.getInstance().IsInstalled(4));

        // Unity's 2 is a WeChat chat, and the share goes there too.
        ShareAgent.getInstance().ShareData(2, "{\"title\":\"来一局\"}", results);
        ShareTestSupport.openShareScreen(game);
        Bundle shared = ShareApp.lastShared(WXShareApi.PACKAGE);
        assertEquals("来一局", shared.getString("text"));
        // timeline false marks a chat share rather than a timeline post.
        assertFalse(shared.getBoolean("timeline"));
        // Unlike Bilibili and TapTap, opening the screen for WeChat reports nothing yet.
        assertTrue(results.isEmpty());
    }

    /**
     * Writes a 4x4 PNG into the activity's files dir, which the expected FileProvider URIs point
     * into.
     */
    private File writeImage(String name) throws Exception {
        File file = new File(game.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * NO_WRAP keeps the base64 on one line so it can sit inside a JSON string.
     */
    private static String base64Png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
