/*
 * Checks onesdkInit on its own. setUp only starts a server and a new activity, so each test drives
 * init itself. The tests cover the splash on a portrait screen, success with the preset app id and
 * key, a failing account-SDK init reported once, the throttle dropping a second init, and
 * analytics receiving the start and fatigue events. ShadowMuMuApi.reset runs inside start, so any
 * flag a test sets, such as initFails, must be set after setUp.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.api;
import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.brimemex.fatigue.FatigueTestSupport;
import com.brimemex.fatigue.server.FatigueServer;
import com.brimemex.onefunction.open.OneFunctionSDK;
import com.brimemex.onefunction.open.bean.GameUserInfo;
import com.brimemex.onefunction.open.config.FunFatigueConfig;
import com.brimemex.onefunction.open.config.FunctionConfig;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.Recorder;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.ShadowMuMuApi;
import com.brimemex.onesdk.server.OneSDKServer;
import com.wellevia.dfga.sdk.DfgaConfig;
import com.wellevia.dfga.server.DfgaEventServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMuMuApi.class, instrumentedPackages = "com.obbedex.services.external", qualifiers = "square")
public class OneSDKInitTest {
    private OneSDKServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = OneSDKTestSupport.server();
        game = start(server.url());
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    @Config(qualifiers = "port")
    public void initShowsSplashRunsChannelAndSucceedsWithPresetApp() throws Exception {
        Recorder recorder = new Recorder();
        // The app id 1 and key "game-key" are passed here, yet the getters below return 4001 and
        // the preset app key, so the preset values win over the arguments.
        api().onesdkInit(game, 1, "game-key", recorder, recorder, recorder);
        shadowOf(Looper.getMainLooper()).idle();

        // After the first idle, the latest dialog is the splash. It must be showing before init
        // succeeds and dismissed after.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertEquals(1, ShadowMuMuApi.splashes);
        assertEquals("initSucceed", recorder.await("init"));
        assertFalse(splash.isShowing());
        assertEquals(4001, api().onesdkGetAppId());
        assertEquals(OneSDKTestSupport.appKey(), api().onesdkGetAppKey());
        assertEquals("yofun", api().onesdkGetChannelName());
        assertEquals(172, api().onesdkGetChannelId());
        assertTrue(api().onesdkIsInitSucceed());
        assertTrue(api().onesdkGetInitConfig().isEmpty());
    }

    @Test
    public void hubInitFailureIsReportedOnce() throws Exception {
        // The shadow's init then calls onFailed, which OneSDK reports as code 9003.
        ShadowMuMuApi.initFails = true;
        Recorder recorder = new Recorder();
        api().onesdkInit(game, 4001, OneSDKTestSupport.appKey(), recorder, recorder, recorder);
        assertEquals("initFailed code: 9003 msg: init failed", recorder.await("init"));

        // Four seconds of looper time covers any delayed or retried callback. The list must still
        // hold a single line, so the failure was reported only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Arrays.asList("initFailed code: 9003 msg: init failed"), recorder.lines);
        assertFalse(api().onesdkIsInitSucceed());
    }

    @Test
    public void secondInitWithinTwoSecondsIsIgnored() throws Exception {
        // This init completes, and the second one follows with no clearThrottle, so it falls
        // inside the 2 s window.
        Recorder first = OneSDKTestSupport.init(game);
        Recorder second = new Recorder();
        api().onesdkInit(game, 4001, OneSDKTestSupport.appKey(), second, second, second);
        // After 4 s of looper time the second recorder is still empty, so the call was dropped
        // rather than deferred.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(Arrays.asList("initSucceed"), first.lines);
        assertTrue(second.lines.isEmpty());
    }

    @Test
    @Config(instrumentedPackages = "com.brimemex.onesdk.analytics") // a sandbox of its own: OneSDK sets up its analytics at a process's first init
    public void analyticsServerSetBeforeInitGetsStartAndFatigueEvents() throws Exception {
        try (DfgaEventServer events = new DfgaEventServer(); FatigueServer fatigue = new FatigueServer(OneSDKTestSupport.appKey(), 60)) {
            // This static URL is set before the first init so that analytics are created against
            // the local event server. The finally block puts the default back.
            DfgaConfig.eventServerUrl = events.url();
            // awaitEvent ignores events stamped before this moment.
            long since = System.currentTimeMillis();
            OneSDKTestSupport.init(game);
            // The fatigue domain is pointed at the local server only after OneSDK init, before
            // OneFunctionSDK is configured.
            FatigueTestSupport.pointDomains(game, "fatigueDomain", fatigue.url());
            OneFunctionSDK.initConfig(game, FunctionConfig.newBuilder().setFatigueConfig(FunFatigueConfig.newBuilder().build()).build());
            GameUserInfo user = new GameUserInfo();
            user.uid = "100001";
            user.roleId = "r1";
            user.serverId = 3;
            OneFunctionSDK.setGameUserInfo(game, user);
            shadowOf(Looper.getMainLooper()).idle();

            assertNotNull(events.awaitEvent("startSDK", since, 5000));
            // The FatigueRoleLogin event carries the uid set on GameUserInfo above.
            assertEquals("100001", events.awaitEvent("FatigueRoleLogin", since, 5000).getJSONObject("params").getString("uid"));
        } finally {
            DfgaConfig.eventServerUrl = DfgaConfig.DEFAULT_SERVER_URL;
        }
    }
}
