/*
 * Checks what OneSDK does once a player is logged in: role reports, channel user info uploads,
 * common-function support, lifecycle forwarding, the back-key exit flow and the channel and user
 * getters. setUp starts a local OneSDKServer, points the core domain at it, inits, logs in as
 * "mumu-g" and then empties the recorder, so every test sees only the callbacks its own calls
 * produce. Role events that reach the account SDK are read from ShadowMuMuApi.events, and game
 * callbacks are read from recorder.lines. tearDown closes the server so the next test starts
 * against a fresh one.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.api;
import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.init;
import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.login;
import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.loginInfo;
import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.role;
import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.brimemex.onesdk.onesdkcore.framework.OneSDKCore2;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.Recorder;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.ShadowMuMuApi;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKChannelUserInfo;
import com.brimemex.onesdk.server.OneSDKServer;
import com.wellevia.sdkinfosync.SDKInfoSyncAPI;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Role reports, account-center upload, common function, lifecycle, exit and getters after login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMuMuApi.class, instrumentedPackages = "com.obbedex.services.external", qualifiers = "square")
public class OneSDKGameTest {
    /**
     * A new server for each test; its received counters and stored user info start empty.
     */
    private OneSDKServer server;
    private Recorder recorder;

    @Before
    public void setUp() throws Exception {
        server = OneSDKTestSupport.server();
        recorder = init(start(server.url()));
        login(recorder, "mumu-g");
        // Init and login have already added lines; clearing them lets the tests assert exact lists
        // and counts.
        recorder.lines.clear();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void roleReportsAreCachedAndSentToHub() throws Exception {
        api().onesdkSubmitCreateRole(role("1"), recorder);
        api().onesdkSubmitLevelUp(role("5"), recorder);
        // Role submits post work to the main looper, so idle before reading the cached role or the
        // hub events.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", OneSDKCore2.getInstance().getRoleInfo().getLevel());
        // Each event follows uploadGameEvent's format of type, accountId, roleId, roleLevel,
        // serverId and vipLevel. role("5") has zone 3 and vip 2, which gives "ROLE_UPGRADE mumu-g
        // r1 5 3 2".
        assertEquals(Arrays.asList("ROLE_CREATE_SUCCESS mumu-g r1 1 3 2", "ROLE_UPGRADE mumu-g r1 5 3 2"), ShadowMuMuApi.events);

        api().onesdkSubmitExitServer(role("5"), recorder);
        shadowOf(Looper.getMainLooper()).idle();
        // Exiting the server clears the cached level to null and sends no hub event, so the event
        // count stays at 2.
        assertNull(OneSDKCore2.getInstance().getRoleInfo().getLevel());
        assertEquals(2, ShadowMuMuApi.events.size());
        // Each of the three submits completes exactly once.
        assertEquals(Arrays.asList("complete", "complete", "complete"), recorder.lines);
    }

    @Test
    public void channelUserInfoIsUploadedOnlyWhenChanged() throws Exception {
        // The account-center upload is cached in SharedPreferences and compared on later calls, so
        // only changed info is sent again.
        OneSDKChannelUserInfo info = new OneSDKChannelUserInfo();
        info.setChannelUid("mumu-g");
        info.setRealNameAuth("1");
        info.setAge("20");
        api().onesdkShowAccountCenter(info);
        // an upload that succeeded is cached in SharedPreferences "onesdk_user_info"
        OneSDKTestSupport.idleUntil(() -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("onesdk_user_info", 0).contains("realname"));
        // The server stores the uploaded info under the OneSDK user id, not under the channel uid.
        assertEquals("20", server.channelUserInfo(api().onesdkGetUserId()).get("age"));

        // This second call passes identical info and must not upload. Only the call after the age
        // changes to 21 should reach the server, so the final count is exactly 2.
        api().onesdkShowAccountCenter(info);
        info.setAge("21");
        api().onesdkShowAccountCenter(info);
        OneSDKTestSupport.idleUntil(() -> server.received(OneSDKServer.CHANNEL_USER_INFO) == 2);
        assertEquals("21", server.channelUserInfo(api().onesdkGetUserId()).get("age"));
        assertEquals(2, server.received(OneSDKServer.CHANNEL_USER_INFO));
    }

    @Test
    public void unsupportedCommonFunctionIsNotCalled() {
        OneSDKAPIAdvanced advanced = OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced();
        final boolean[] called = new boolean[1];
        // The flag records whether the listener ran. An unsupported function name must be rejected
        // before the listener is invoked.
        advanced.onesdkCommonCallFunction("laohu_startScanCode", null, new IOneSDKListener() {
            @Override
            public void onOneSDKListenerCallBack(int retCode, String extraJson) {
                called[0] = true;
            }
        });
        assertFalse(advanced.onesdkIsCommonFunctionSupported("laohu_startScanCode"));
        assertFalse(called[0]);
    }

    @Test
    public void lifecycleIsForwardedAndDestroyDetachesHub() throws Exception {
        // Fourteen lifecycle calls are made, from onCreate through onDestroy, and each one must
        // produce a single "complete".
        api().onesdkOnCreate(OneSDKContext.getGameActivity(), new Bundle(), recorder);
        api().onesdkOnStart(recorder);
        api().onesdkOnRestart(recorder);
        api().onesdkOnResume(recorder);
        api().onesdkOnPause(recorder);
        api().onesdkOnStop(recorder);
        api().onesdkOnSaveInstanceState(new Bundle(), recorder);
        api().onesdkOnRestoreInstanceState(new Bundle(), recorder);
        api().onesdkOnRequestPermissionsResult(1, new String[0], new int[0], recorder);
        api().onesdkOnNewIntent(new Intent(), recorder);
        api().onesdkOnActivityResult(1, 0, null, recorder);
        api().onesdkOnConfigurationChanged(new Configuration(), recorder);
        api().onesdkRelease(recorder);
        api().onesdkOnDestroy(recorder);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.nCopies(14, "complete"), recorder.lines);

        // Without clearing the throttle, a login within 2 s of the setUp login would be dropped,
        // and the test could not tell that from a detached hub.
        OneSDKTestSupport.clearThrottle();
        api().onesdkLogin();
        shadowOf(Looper.getMainLooper()).idle();
        // Code 1 is a cancel, which would normally add "loginCancelled". The count staying at 14
        // shows that destroy cut the hub off from the game callbacks.
        ShadowMuMuApi.login.onEvent(loginInfo(1, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(14, recorder.lines.size());
    }

    @Test
    public void backKeyAsksHubToQuit() {
        // Only the back key is consumed. Any other key returns false and opens no quit dialog.
        assertFalse(api().onesdkOnKeyDown(KeyEvent.KEYCODE_MENU, null, recorder));
        assertTrue(api().onesdkOnKeyDown(KeyEvent.KEYCODE_BACK, null, recorder));
        // Cancelling the quit dialog gives the game no callback. Confirming it gives
        // onChannelHasExitView, which tells the game the channel showed its own exit view.
        ShadowMuMuApi.quit.onCancel();
        assertTrue(recorder.lines.isEmpty());
        api().onesdkOnKeyDown(KeyEvent.KEYCODE_BACK, null, recorder);
        ShadowMuMuApi.quit.onConfirm();
        assertEquals(Arrays.asList("channelExitView"), recorder.lines);
    }

    @Test
    public void gettersDescribeChannelAndUser() {
        assertEquals("yofun_172", api().onesdkGetChannelKey());
        // The device key is the subchannel id 172, an underscore, then the SDK version code.
        assertEquals("172_" + api().onesdkGetVersionCode(), api().onesdkGetChannelDeviceKey());
        assertEquals(2, api().onesdkGetPlatformType());
        assertEquals(172, api().onesdkGetSubchannelId());
        assertEquals(172, api().onesdkGetMainChannelId());
        assertEquals("4.7.7", api().onesdkGetChannelVersion());
        assertEquals("1", api().onesdkGetLoginSchemeVersion());
        assertEquals("yofun", api().onesdkGetChannelInfo().getChannelName());
        assertEquals(172, api().onesdkGetChannelIdentification().getChannelId());
        assertFalse(api().onesdkGetAppUUID().isEmpty());
        // SDK info sync reads the same user through the facade
        assertEquals(api().onesdkGetUserId(), SDKInfoSyncAPI.getUserId(RuntimeEnvironment.getApplication()));
        assertEquals(api().onesdkGetToken(), SDKInfoSyncAPI.getUserToken(RuntimeEnvironment.getApplication()));
        assertEquals(172, SDKInfoSyncAPI.getChannelId(RuntimeEnvironment.getApplication()));
        assertEquals("yofun", SDKInfoSyncAPI.getChannelName());
    }
}
