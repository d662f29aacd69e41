/*
 * Covers OneShareAPI's public share path for a WeChat Moments web page and for an empty text.
 * setUp builds a fresh activity and inits the API with app id "4001" before each test. The tests
 * read what the fake WeChat app received and which callbacks fired.
 */
package com.brimemex.oneshare.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.brimemex.oneshare.ShareTestSupport;
import com.brimemex.oneshare.apps.ShareApp;
import com.brimemex.oneshare.core.OneShareActivity;
import com.brimemex.oneshare.open.builder.TextBuilder;
import com.brimemex.oneshare.open.builder.WebPageBuilder;
import com.tencent.mm.opensdk.WXShareApi;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneShareAPITest {
    private Activity game;
    /**
     * JUnit builds a new test instance per test method, so each test starts with an empty Results
     * list.
     */
    private final ShareTestSupport.Results results = new ShareTestSupport.Results();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        OneShareAPI.INSTANCE.init(game, "4001", "key", null);
    }

    @Test
    public void webPageGoesToWeChatMomentsAndBackCancels() {
        ShareTestSupport.install(WXShareApi.PACKAGE);
        // Platform id 4 is the one whose bundle is expected to carry timeline = true. The 8x8
        // bitmap only needs to exist, so a thumb file gets written.
        ShareAction action = ShareAction.newAction(WebPageBuilder.class, 4, results)
                .withUrl("https://game.example/event")
                .withThumb(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
                .setTitle("周年庆")
                .setDescription("登录领奖励")
                .build();
        OneShareAPI.INSTANCE.share(action, game);
        OneShareActivity screen = ShareTestSupport.openShareScreen(game).get();

        Bundle shared = ShareApp.lastShared(WXShareApi.PACKAGE);
        // The expected appId contains the "4001" given to init.
        assertEquals("wx4001share", shared.getString("appId"));
        assertTrue(shared.getBoolean("timeline"));
        assertEquals("https://game.example/event", shared.getString("url"));
        // The text is expected to be the description, a newline, then the URL.
        assertEquals("登录领奖励\nhttps://game.example/event", shared.getString("text"));
        // The thumbnail reaches WeChat as a file path, so the file must really exist on disk.
        assertTrue(new File(shared.getString("imagePath")).isFile());

        // Back from WeChat: no answer comes back.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("[cancelled 4]", results.toString());
    }

    @Test
    public void emptyTextShareFailsWithoutOpeningAnyScreen() {
        OneShareAPI.INSTANCE.share(ShareAction.newAction(TextBuilder.class, 0, results).setText("").build(), game);

        // An empty text fails straight away with a message and then code 1001, in that order.
        assertEquals("[failed 0 分享文本为空, code 0 1001]", results.toString());
        // No screen was started from game, so the empty text is rejected before the share screen
        // launches.
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
