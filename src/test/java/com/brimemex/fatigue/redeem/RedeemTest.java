/*
 * Tests redeem-code verification through RedeemApi, and the cached role list from
 * RedeemDataManager, against a local RedeemServer reached through the gmapiDomain. Both singletons
 * are set up again with app id 4001 and the app key before every test. The role tests move
 * Robolectric's clock with ShadowSystemClock to step past the three-minute cache limit. They also
 * point the domain at a closed port to make requests fail.
 */
package com.brimemex.fatigue.redeem;

import static com.wellevia.framework.base.TestSupport.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.brimemex.fatigue.FatigueTestSupport;
import com.brimemex.fatigue.redeem.net.bean.UserRoleInfoResult;
import com.brimemex.fatigue.redeem.open.IGetUserRoleInfoCallback;
import com.brimemex.fatigue.redeem.open.IVerifyRedeemCallback;
import com.brimemex.fatigue.server.RedeemServer;
import com.wellevia.sdkinfosync.SDKInfoSyncAPI;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** The role list cache reads System.currentTimeMillis: instrumented here, it follows Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.brimemex.fatigue.redeem")
public class RedeemTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String appKey = SDKInfoSyncAPI.getAppKey(app);
    private RedeemServer server;

    @Before
    public void setUp() throws Exception {
        server = new RedeemServer(appKey);
        FatigueTestSupport.pointDomains(app, "gmapiDomain", server.url());
        RedeemApi.getInstance().init(4001, appKey, 1);
        RedeemDataManager.getInstance().init(4001, appKey);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void redeemCodeGivenToServerIsAcceptedAndOthersRefused() throws Exception {
        server.addRedeemCode("GIFT2024");
        assertEquals("true 兑换成功", verify("GIFT2024"));
        // A code never added to the server is refused with success false and the server's message.
        assertEquals("false 兑换码不存在", verify("NOPE"));
    }

    @Test
    public void offlineVerifyReportsAFailure() throws Exception {
        server.addRedeemCode("GIFT2024");
        // With no active network, verification fails with the timeout message even though the code
        // exists on the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("false 网络连接超时", verify("GIFT2024"));
    }

    @Test
    public void roleListIsCachedForThreeMinutes() throws Exception {
        server.addRole("u1", 7, "r1", "剑客", 30);
        List<UserRoleInfoResult.UserRoleInfoBean> roles = roles("u1").list;
        assertEquals("剑客", roles.get(0).getRoleName());
        assertEquals(30, roles.get(0).getLev());

        server.addRole("u1", 7, "r2", "法师", 12);
        // The second role is already on the server, yet the list still has one entry and only one
        // ROLES request was made, so the answer came from the cache.
        assertEquals(1, roles("u1").list.size());
        assertEquals(1, server.received(RedeemServer.ROLES));
        // Three minutes plus one millisecond is just past the cache lifetime, so the next call
        // fetches again and sees both roles.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3).plusMillis(1));
        assertEquals(2, roles("u1").list.size());
    }

    @Test
    public void roleListFailureGivesCachedRolesElseTimeoutCode() throws Exception {
        server.addRole("u2", 7, "r1", "剑客", 30);
        roles("u2");
        // Four minutes puts the cached u2 list past its lifetime, so the next call must try the
        // network.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        // Binding port 0 takes a free port, and closing it leaves an address where nothing
        // listens, so requests there fail to connect.
        ServerSocket socket = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + socket.getLocalPort();
        socket.close();
        FatigueTestSupport.pointDomains(app, "gmapiDomain", closed);

        // When the fetch fails, u2 still gets its old cached list with code 0.
        Roles cached = roles("u2");
        assertEquals(0, cached.code);
        assertEquals("r1", cached.list.get(0).getRoleId());
        // u3 was never cached, so the failure comes through as code 10000 and the timeout message.
        Roles none = roles("u3");
        assertEquals(10000, none.code);
        assertEquals("查询超时，请稍后重试", none.msg);
    }

    private String verify(String code) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        // Success and message are joined into one string, so each assert checks both.
        RedeemApi.getInstance().verifyRedeemCode(app, "u1", "token", "r1", "30", "0", 7, code, new IVerifyRedeemCallback() {
            @Override
            public void verifyRedeem(boolean success, String msg) {
                result.set(success + " " + msg);
            }
        });
        return awaitOnMain(result);
    }

    private Roles roles(String userId) throws Exception {
        final AtomicReference<Roles> result = new AtomicReference<>();
        RedeemDataManager.getInstance().getUserRoleInfoList(app, userId, "token", -1, new IGetUserRoleInfoCallback() {
            @Override
            public void onGetUserRoleInfo(int code, String msg, List<UserRoleInfoResult.UserRoleInfoBean> list) {
                result.set(new Roles(code, msg, list));
            }
        });
        return awaitOnMain(result);
    }

    /**
     * Holds all three callback arguments, so a test can check the code, the message and the list
     * from a single wait.
     */
    private static class Roles {
        final int code;
        final String msg;
        final List<UserRoleInfoResult.UserRoleInfoBean> list;

        Roles(int code, String msg, List<UserRoleInfoResult.UserRoleInfoBean> list) {
            this.code = code;
            this.msg = msg;
            this.list = list;
        }
    }
}
