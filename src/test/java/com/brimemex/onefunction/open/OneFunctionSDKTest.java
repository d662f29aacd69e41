/*
 * Checks OneFunctionSDK's public entry points under Robolectric against local fatigue and
 * extension servers that each test creates, with TP2Sdk recording what the anti-cheat engine was
 * told. setUp builds an activity, reads the app key and starts both servers, giving the extension
 * server the anti-cheat answer it hands out. Tests that need a playing user go through start,
 * which points the domains, verifies a minor's identity, runs initConfig with both units and then
 * sets the game user, waiting for each step to land. tearDown logs the role out before it closes
 * the servers.
 */
package com.brimemex.onefunction.open;

import static com.wellevia.framework.base.TestSupport.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brimemex.fatigue.FatigueTestSupport;
import com.brimemex.fatigue.extension.net.bean.UserIpInfo;
import com.brimemex.fatigue.open.FatigueManagerApi;
import com.brimemex.fatigue.server.ExtensionServer;
import com.brimemex.fatigue.server.FatigueServer;
import com.brimemex.onefunction.open.bean.FatigueBaseInfo;
import com.brimemex.onefunction.open.bean.GameUserInfo;
import com.brimemex.onefunction.open.callback.IExtensionCallback;
import com.brimemex.onefunction.open.config.FunExtensionConfig;
import com.brimemex.onefunction.open.config.FunFatigueConfig;
import com.brimemex.onefunction.open.config.FunctionConfig;
import com.tencent.tersafe2.TP2Sdk;
import com.wellevia.sdkinfosync.SDKInfoSyncAPI;
import com.wellevia.sdkinfosync.internal.ConfigFileReader;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Both units against the stand-ins; the anti-cheat engine is the TP2Sdk stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OneFunctionSDKTest {
    private Activity activity;
    private String appKey;
    private FatigueServer fatigue;
    private ExtensionServer extension;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        appKey = SDKInfoSyncAPI.getAppKey(activity);
        fatigue = new FatigueServer(appKey, FatigueServer.HEARTBEAT_INTERVAL * 5);
        extension = new ExtensionServer(appKey, "女神异闻录");
        // The game id and key given here are what the tests later expect TP2Sdk to have been
        // started with: 9001 in the first test and "onefunction-ace" in start's wait. Changing
        // them means changing those checks too.
        extension.setAce(true, 9001, "onefunction-ace");
    }

    @After
    public void tearDown() {
        // The looper is idled after logout and before the servers close, so whatever
        // afterRoleLogout posts to the main thread still runs while the servers are listening.
        FatigueManagerApi.INSTANCE.afterRoleLogout();
        idle();
        fatigue.close();
        extension.close();
    }

    @Test
    public void initWithBothConfigsThenGameUserReachesFatigueAndAntiCheat() throws Exception {
        start("minor-a");
        assertEquals(9001, TP2Sdk.startedGameId());
        // Exactly one role login must reach the fatigue server for the single setGameUserInfo call
        // made in start.
        assertEquals(1, fatigue.received(FatigueServer.ROLE_LOGIN));
        // The answer that OneSDK's pay reads back: a verified minor.
        FatigueBaseInfo info = OneFunctionSDK.fatigueAPI().getFatigueBaseInfo();
        assertEquals(1, info.getRealUser());
        assertEquals(0, info.getAccountType());
        // The logged-in user reads serverId, uid and roleId from start's GameUserInfo, joined by
        // spaces: 7, "minor-a" and "r1".
        assertEquals("7 minor-a r1", TP2Sdk.loggedInUser());
    }

    @Test
    public void onStopPausesAndOnStartResumesHeartbeatAndAntiCheat() throws Exception {
        start("minor-b");
        OneFunctionSDK.onStop();
        // Idling lets the pause posted by onStop run before the clock advances. Otherwise a
        // heartbeat due in the next interval could still be sent.
        idle();
        assertTrue(TP2Sdk.paused());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(FatigueServer.HEARTBEAT_INTERVAL));
        // A whole heartbeat interval passes while stopped, and no heartbeat may arrive.
        assertEquals(0, fatigue.received(FatigueServer.HEARTBEAT));

        OneFunctionSDK.onStart();
        idle();
        assertFalse(TP2Sdk.paused());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(FatigueServer.HEARTBEAT_INTERVAL));
        // The heartbeat is answered on the server's thread, so the count is polled rather than
        // read straight after the clock moves.
        FatigueTestSupport.idleUntil(() -> fatigue.received(FatigueServer.HEARTBEAT) == 1);
        assertEquals(1, fatigue.received(FatigueServer.HEARTBEAT));
    }

    @Test
    public void extensionOnlySetUpReadsItsDomainsFromConfig() throws Exception {
        ConfigFileReader.loadConfigFile(activity);
        // oneSdk.coreDomain in the loaded config is replaced by a one-element array holding the
        // extension server's URL. initExtension then finds the server through the config file
        // alone, without pointDomains.
        ConfigFileReader.getConfig().getJSONObject("oneSdk").put("coreDomain", new JSONArray(new String[]{extension.url()}));
        OneFunctionTestSupport.initExtension(activity, appKey);

        final AtomicReference<String> result = new AtomicReference<>();
        OneFunctionSDK.extensionAPI().getIpInfo(activity, "192.168.1.8", new IExtensionCallback.IGetUserIpCallback() {
            @Override
            public void onQuerySuccess(UserIpInfo ipInfo) {
                result.set(ipInfo.getCountry());
            }

            @Override
            public void onQueryFail(int code, String msg) {
                // A failure is recorded as "code msg", so a failed lookup shows its code in the
                // assertion message instead of hanging.
                result.set(code + " " + msg);
            }
        });
        assertEquals("局域网", awaitOnMain(result));
    }

    /** A verified minor enters server 7 as role r1 after initConfig with both units. */
    private void start(String userId) throws Exception {
        FatigueTestSupport.pointDomains(activity, "fatigueDomain", fatigue.url());
        FatigueTestSupport.pointDomains(activity, "coreDomain", extension.url());
        // The four digits after "110101" are the year ten years before the current one. The
        // identity therefore stays a minor's in whichever year the test runs.
        String minorId = "110101" + (Calendar.getInstance().get(Calendar.YEAR) - 10) + "01011223";
        // identify must return 0, meaning the identity check succeeded before initConfig;
        // otherwise the fatigue answer checked later would not describe a verified minor.
        assertEquals(0, FatigueTestSupport.identify(activity, appKey, userId, minorId));
        OneFunctionSDK.initConfig(activity, FunctionConfig.newBuilder().setAppId(4001).setAppKey(appKey).setAppVersion("1.0")
                .setExtensionConfig(FunExtensionConfig.newBuilder().build())
                .setFatigueConfig(FunFatigueConfig.newBuilder().build()).build());
        // Init counts as done only once the anti-cheat config has been fetched exactly once and
        // TP2Sdk has been started with the key from setUp.
        FatigueTestSupport.idleUntil(() -> extension.received(ExtensionServer.ACE_CONFIG) == 1
                && "onefunction-ace".equals(TP2Sdk.startedGameKey()));

        GameUserInfo user = new GameUserInfo();
        user.uid = userId;
        user.token = "token";
        user.roleId = "r1";
        // serverId 7 and roleId "r1" are the values the first test expects to see in
        // TP2Sdk.loggedInUser.
        user.serverId = 7;
        OneFunctionSDK.setGameUserInfo(activity, user);
        // Until the platform holds the role login's answer for this user.
        FatigueTestSupport.idleUntil(() -> userId.equals(FatigueManagerApi.INSTANCE.getFatigueManageBaseInfo().getUserId()));
    }

    private static void idle() {
        // idle runs only the tasks already due and does not move the looper clock; tests that need
        // time to pass use idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
