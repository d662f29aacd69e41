/*
 * Tests PreLoginTask and RoleLoginTask directly, without FatigueManagerApi, against a local
 * FatigueServer. Each helper creates a task with fixed versions and app id 4001, runs it, and
 * returns the FatigueManageBaseInfo its callback delivers. The tests cover a request signed with
 * the wrong key, role login while offline, and moving to the next fatigue domain after a network
 * error. tearDown turns the online state back on, since one test switches it off.
 */
package com.brimemex.fatigue.task;

import static com.wellevia.framework.base.TestSupport.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brimemex.fatigue.FatigueTestSupport;
import com.brimemex.fatigue.callback.FatigueInfoCallback;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.open.IPreLoginServerCallback;
import com.brimemex.fatigue.server.FatigueServer;
import com.wellevia.sdkinfosync.SDKInfoSyncAPI;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FatigueTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String appKey = SDKInfoSyncAPI.getAppKey(app);
    private FatigueServer server;

    @Before
    public void setUp() throws Exception {
        server = new FatigueServer(appKey, FatigueServer.HEARTBEAT_INTERVAL);
        FatigueTestSupport.pointDomains(app, "fatigueDomain", server.url());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // Without this, the offline state set by one test would carry over into the tests that run
        // after it.
        FatigueTestSupport.setOnline(app, true);
    }

    @Test
    public void requestSignedWithAnotherKeyIsRefused() throws Exception {
        // The reversed app key differs from the real one, so the signature no longer matches and
        // the server answers with the signature error.
        FatigueManageBaseInfo info = preLogin(new StringBuilder(appKey).reverse().toString(), "u1");
        assertEquals(1, info.getStatus());
        assertEquals("签名错误", info.getBannedReason());
    }

    @Test
    public void offlineRoleLoginPassesOnlyAdultsThatPassedBefore() throws Exception {
        assertEquals(0, FatigueTestSupport.identify(app, appKey, "adult", "110101199001011234"));
        // The adult passes pre-login while online; that earlier pass is what lets the offline role
        // login below succeed.
        assertEquals(0, preLogin(appKey, "adult").getStatus());
        FatigueTestSupport.setOnline(app, false);

        assertEquals(0, roleLogin("adult").getStatus());
        // A user with no earlier pass is refused with the network-error reason, and neither role
        // login reached the server.
        FatigueManageBaseInfo stranger = roleLogin("stranger");
        assertEquals(1, stranger.getStatus());
        assertEquals("防沉迷验证网络异常，请重试", stranger.getBannedReason());
        assertEquals(0, server.received(FatigueServer.ROLE_LOGIN));
    }

    @Test
    public void networkErrorSwitchesToNextFatigueDomain() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + socket.getLocalPort();
        socket.close();
        // The closed address is listed first and the live server second.
        FatigueTestSupport.pointDomains(app, "fatigueDomain", closed, server.url());

        // The first pre-login fails on the closed domain without reaching the server; the second
        // goes to the next domain and gets the real answer, category 2.
        assertEquals("防沉迷验证网络异常，请重试", preLogin(appKey, "u1").getBannedReason());
        assertEquals(0, server.received(FatigueServer.PRE_LOGIN));
        assertEquals(2, preLogin(appKey, "u1").getRealNameAuthCategory());
        assertEquals(1, server.received(FatigueServer.PRE_LOGIN));
    }

    private FatigueManageBaseInfo preLogin(String key, String userId) throws Exception {
        final AtomicReference<FatigueManageBaseInfo> result = new AtomicReference<>();
        PreLoginTask.create(app, "1.0", "6.3.0", 2, 4001, key, 1, userId, new IPreLoginServerCallback() {
            @Override
            public void getFatigueManageBaseInfo(FatigueManageBaseInfo info, boolean isTimerClose) {
                result.set(info);
            }
        }).execute();
        return awaitOnMain(result);
    }

    /** Runs a role login for server 7, role r1; either outcome is returned. */
    private FatigueManageBaseInfo roleLogin(String userId) throws Exception {
        final AtomicReference<FatigueManageBaseInfo> result = new AtomicReference<>();
        FatigueInfoCallback callback = new FatigueInfoCallback() {
            @Override
            public void onQueryResult(FatigueManageBaseInfo info, boolean timerClose) {
                result.set(info);
            }

            @Override
            public void onUpdateResult(FatigueManageBaseInfo info, boolean timerClose) {
                result.set(info);
            }
        };
        // Both callback methods store the info, so the helper returns whichever one delivers the
        // outcome.
        RoleLoginTask.create(app, "1.0", "6.3.0", 2, 4001, appKey, 1, userId, 7, "r1", false, callback).execute();
        return awaitOnMain(result);
    }
}
