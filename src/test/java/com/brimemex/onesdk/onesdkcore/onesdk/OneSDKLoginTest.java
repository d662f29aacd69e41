/*
 * Checks the login flow. A success from the account SDK is exchanged with the server for a OneSDK
 * uid and token. The tests also cover an account pending cancellation, hub cancel and failure
 * codes, logout, a server that signs with another key, failover to the next core domain, and
 * analytics events. There is no @Before, so each test builds its own server first, because
 * tearDown closes it unconditionally. ShadowMuMuApi.login captures the hub's callback, and each
 * test answers it as the login screen would.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.api;
import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.clearThrottle;
import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.init;
import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.login;
import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.loginInfo;
import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.Recorder;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.ShadowMuMuApi;
import com.brimemex.onesdk.onesdkcore.util.CancellationDialog;
import com.brimemex.onesdk.server.OneSDKServer;
import com.wellevia.dfga.sdk.DfgaConfig;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.dfga.server.DfgaEventServer;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMuMuApi.class, instrumentedPackages = "com.obbedex.services.external", qualifiers = "square")
public class OneSDKLoginTest {
    private OneSDKServer server;

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void hubLoginIsExchangedForOneSdkUidAndToken() throws Exception {
        server = OneSDKTestSupport.server();
        Recorder recorder = init(start(server.url()));

        String line = login(recorder, "mumu-7");

        // The game sees the OneSDK user id and token from the server, not the channel uid "mumu-7"
        // or the account SDK's game token.
        assertEquals("loginSucceed " + api().onesdkGetUserId() + " " + api().onesdkGetToken(), line);
        assertFalse(api().onesdkGetToken().isEmpty());
        assertTrue(api().onesdkIsLoggedIn());
        assertTrue(api().onesdkIsNewUser());
        // The server runs on localhost, and this is the IP it reported back.
        assertEquals("127.0.0.1", api().onesdkGetIp());
        // Only one exchange request reaches the server per login.
        assertEquals(1, server.received(OneSDKServer.LOGIN));
    }

    @Test
    public void accountInCancellationOffersWithdrawWhichReachesServer() throws Exception {
        server = OneSDKTestSupport.server();
        // The cancellation is registered before init, so the check that follows login finds it.
        server.requestCancellation("mumu-9");
        Recorder recorder = init(start(server.url()));

        api().onesdkLogin();
        // Code 0 is success. OneSDK checks the account's cancellation state before completing the
        // login, and that check opens the dialog.
        ShadowMuMuApi.login.onEvent(loginInfo(0, "mumu-9"));
        final CancellationDialog[] dialog = new CancellationDialog[1];
        // The dialog appears only after the asynchronous cancellation check answers, so the test
        // polls all shown dialogs for a visible CancellationDialog.
        OneSDKTestSupport.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                for (Dialog shown : ShadowDialog.getShownDialogs()) {
                    if (shown instanceof CancellationDialog && shown.isShowing()) {
                        dialog[0] = (CancellationDialog) shown;
                    }
                }
                return dialog[0] != null;
            }
        });
        assertNotNull(dialog[0]);
        assertEquals(1, server.received(OneSDKServer.CANCELLATION_CHECK));

        // Clicking the withdraw button sends one cancel-withdraw request and shows a toast. It
        // also ends this login attempt with error code 9009 instead of logging in.
        OneSDKTestSupport.click(dialog[0], "撤回注销");
        assertTrue(recorder.await("loginFailed").endsWith("errorCode = 9009"));
        assertEquals(1, server.received(OneSDKServer.CANCELLATION_CANCEL));
        assertEquals("已撤回注销", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog[0].isShowing());
    }

    @Test
    public void hubCancelAndFailureReachTheGame() throws Exception {
        server = OneSDKTestSupport.server();
        Recorder recorder = init(start(server.url()));

        api().onesdkLogin();
        // Code 1 becomes loginCancelled. Code 5 becomes a failure with code 9003. Neither sends
        // anything to the server.
        ShadowMuMuApi.login.onEvent(loginInfo(1, null));
        assertEquals("loginCancelled", recorder.await("login"));
        // The second login comes within 2 s of the first and would be ignored without clearing the
        // throttle.
        clearThrottle();
        api().onesdkLogin();
        ShadowMuMuApi.login.onEvent(loginInfo(5, null));
        assertEquals("loginFailed CommonChannelLoginFail：msg = null\terrorCode = 9003", recorder.await("loginFailed"));
        assertEquals(0, server.received(OneSDKServer.LOGIN));
    }

    @Test
    public void logoutThroughHubClearsAccount() throws Exception {
        server = OneSDKTestSupport.server();
        Recorder recorder = init(start(server.url()));
        login(recorder, "mumu-3");

        api().onesdkLogout();
        assertEquals("logoutSucceed", recorder.await("logout"));
        assertFalse(api().onesdkIsLoggedIn());
        // After logout the user id getter returns an empty string, not null.
        assertEquals("", api().onesdkGetUserId());
    }

    @Test
    public void requestsSignedWithAnotherKeyAreRefused() throws Exception {
        // This server's key differs from the app key, so the signature check fails and login ends
        // with error code 10001.
        server = new OneSDKServer("0123456789abcdef0123456789abcdef");
        Recorder recorder = init(start(server.url()));

        assertTrue(login(recorder, "mumu-4").endsWith("errorCode = 10001"));
        assertFalse(api().onesdkIsLoggedIn());
    }

    @Test
    public void networkErrorSwitchesToNextDomain() throws Exception {
        server = OneSDKTestSupport.server();
        int closedPort;
        // Binding to port 0 takes a free port. Closing the socket right away leaves nothing
        // listening there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The closed port is listed first and the working server second. The domain order decides
        // which one is tried first.
        Recorder recorder = init(start("http://127.0.0.1:" + closedPort, server.url()));

        // The first login fails on the closed domain with the network error code -10, and OneSDK
        // moves to the next domain. The retry then succeeds, and the working server sees exactly
        // one login.
        assertTrue(login(recorder, "mumu-5").endsWith("errorCode = -10"));
        recorder.lines.clear();
        clearThrottle();
        assertTrue(login(recorder, "mumu-5").startsWith("loginSucceed"));
        assertEquals(1, server.received(OneSDKServer.LOGIN));
    }

    @Test
    public void loginEventsGoToAnalytics() throws Exception {
        server = OneSDKTestSupport.server();
        try (DfgaEventServer events = new DfgaEventServer()) {
            Recorder recorder = init(start(server.url()));
            long since = System.currentTimeMillis();
            // Analytics are pointed at the local event server after OneSDK init. The app id 4001
            // and channel id 172 match the preset values the other tests assert.
            DfgaPlatform.getInstance().initAppInfo(RuntimeEnvironment.getApplication(), new DfgaConfig.Builder()
                    .setTaskId(2).setAppId(4001).setChannelId(172).setServerUrl(events.url()).build());

            login(recorder, "mumu-6");

            assertNotNull(events.awaitEvent("loginBegin", since, 5000));
            assertNotNull(events.awaitEvent("loginSDK", since, 5000));
            // The channel login event carries the channel id and the account SDK's uid, not the
            // OneSDK uid.
            JSONObject channel = events.awaitEvent("monitor_MUMU_LOGIN_ONE_SUCCESS", since, 5000);
            assertEquals("172", channel.getJSONObject("params").getString("ch_id"));
            assertEquals("mumu-6", channel.getJSONObject("params").getString("ch_uid"));
        }
    }
}
