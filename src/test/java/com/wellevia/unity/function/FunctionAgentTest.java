/*
 * Checks FunctionAgent, the Unity-facing entry point. SwitchDebugMode is passed on to PushAgent.
 * InitSDK reports its share init to the InitCallback once and then starts push, whose messages go
 * to the OnReceiveMsgListener. Both callbacks append to calls, so a single string compare checks
 * their order and count. setUp gives UnityPlayer.currentActivity a fresh Activity.
 */
package com.wellevia.unity.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.ShadowMuMuApi;
import com.brimemex.onesdk.server.OneSDKServer;
import com.brimemex.oneshare.ShareTestSupport;
import com.brimemex.oneshare.apps.ShareApp;
import com.tencent.mm.opensdk.WXShareApi;
import com.unity3d.player.UnityPlayer;
import com.wellevia.push.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FunctionAgentTest {
    /**
     * Ordered log of callback events; toString gives, for example, [success, message hello].
     */
    private final List<String> calls = new ArrayList<>();
    private final FunctionCallback.InitCallback initCallback = new FunctionCallback.InitCallback() {
        @Override
        public void onSuccess() {
            calls.add("success");
        }

        @Override
        public void onFail(int code, String msg) {
            calls.add("fail " + code + " " + msg);
        }
    };
    private final FunctionCallback.OnReceiveMsgListener listener = new FunctionCallback.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(String msg) {
            calls.add("message " + msg);
        }
    };

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void debugSwitchReachesPush() {
        FunctionAgent.getInstance().SwitchDebugMode(true);
        assertTrue(PushAgent.getInstance().isDebugMode());
        FunctionAgent.getInstance().SwitchDebugMode(false);
        assertFalse(PushAgent.getInstance().isDebugMode());
    }

    @Test
    public void initSharesThenStartsPushAndAnswersOnce() {
        // App 4001 has a share config, so init succeeds, and the push message delivered next is
        // logged after the success.
        FunctionAgent.getInstance().InitSDK("4001", "key", initCallback, listener);
        PushAgent.getInstance().deliver("{\"title\":\"体力已回满\"}");
        assertEquals("[success, message {\"title\":\"体力已回满\"}]", calls.toString());
    }

    @Test
    public void initWithoutShareConfigFailsOnceAndStillStartsPush() {
        // App 4002 has no share config: onFail gets -1 and "OneShare init error", yet push still
        // starts and delivers hello.
        FunctionAgent.getInstance().InitSDK("4002", "key", initCallback, listener);
        PushAgent.getInstance().deliver("hello");
        assertEquals("[fail -1 OneShare init error, message hello]", calls.toString());
    }

    @Test
    @Config(shadows = ShadowMuMuApi.class, instrumentedPackages = "com.obbedex.services.external", qualifiers = "square")
    public void initAfterOneSdkReadsTheChannelsShareConfigAndSharesToWeChat() throws Exception {
        try (OneSDKServer server = OneSDKTestSupport.server()) {
            // OneSDK is initialised against a local server that is closed once init completes;
            // FunctionAgent's init then reads the channel's share config.
            OneSDKTestSupport.init(OneSDKTestSupport.start(server.url()));
        }
        FunctionAgent.getInstance().InitSDK("4001", "key", initCallback, listener);
        // No push message is delivered here, so only the success is logged.
        assertEquals("[success]", calls.toString());

        ShareTestSupport.install(WXShareApi.PACKAGE);
        ShareAgent.getInstance().ShareData(2, "{\"title\":\"来一局\"}", new ShareTestSupport.Results());
        ShareTestSupport.openShareScreen(UnityPlayer.currentActivity);
        // WeChat receives the app id wx4001share, which comes from the channel's share config.
        assertEquals("wx4001share", ShareApp.lastShared(WXShareApi.PACKAGE).getString("appId"));
    }
}
