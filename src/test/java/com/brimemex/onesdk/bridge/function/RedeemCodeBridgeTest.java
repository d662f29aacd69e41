/*
 * Checks RedeemCodeBridge, whose methods take strings and no activity. setUp therefore puts the
 * game activity in UnityPlayer.currentActivity before anything runs. Both tests sign in their own
 * user, add data to the redeem server and then wait on the bridge's callback through awaitOnMain.
 * verify sends one fixed redeem code for a chosen role, so repeated calls show how the server
 * limits redemption.
 */
package com.brimemex.onesdk.bridge.function;

import static com.wellevia.framework.base.TestSupport.awaitOnMain;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.brimemex.fatigue.FatigueTestSupport;
import com.brimemex.fatigue.server.ExtensionServer;
import com.brimemex.fatigue.server.RedeemServer;
import com.brimemex.onefunction.open.OneFunctionTestSupport;
import com.brimemex.onefunction.open.callback.IExtensionCallback;
import com.brimemex.onesdk.bridge.callback.IGetUserRoleInfoCallback;
import com.unity3d.player.UnityPlayer;
import com.wellevia.sdkinfosync.SDKInfoSyncAPI;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Unity calls the bridge with the game activity as UnityPlayer.currentActivity. */
@RunWith(RobolectricTestRunner.class)
public class RedeemCodeBridgeTest {
    private ExtensionServer extension;
    private RedeemServer redeem;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        String appKey = SDKInfoSyncAPI.getAppKey(activity);
        extension = new ExtensionServer(appKey, "女神异闻录");
        redeem = new RedeemServer(appKey);
        FatigueTestSupport.pointDomains(activity, "coreDomain", extension.url());
        FatigueTestSupport.pointDomains(activity, "gmapiDomain", redeem.url());
        // Init runs after both domains point at the servers, because it reads them.
        OneFunctionTestSupport.initExtension(activity, appKey);
    }

    @After
    public void tearDown() {
        extension.close();
        redeem.close();
    }

    @Test
    public void redeemFromUnityIsVerifiedOncePerRole() throws Exception {
        FatigueTestSupport.signIn("u-unity", "token");
        redeem.addRedeemCode("UNITY2024");
        // The first redemption by role r1 succeeds.
        assertEquals("true 兑换成功", verify("r1"));
        // A second try by the same role is refused.
        assertEquals("false 该角色已兑换过此兑换码", verify("r1"));
        // A different role of the same user may still redeem it, so the limit is one redemption
        // per role, not per user.
        assertEquals("true 兑换成功", verify("r2"));
    }

    @Test
    public void roleListReachesUnityAsJsonOfRoles() throws Exception {
        FatigueTestSupport.signIn("u-unity-roles", "token");
        redeem.addRole("u-unity-roles", 7, "r1", "剑客", 30);
        final AtomicReference<String> result = new AtomicReference<>();
        // The server id is passed as the string "7", and the roles come back as a JSON string, not
        // as beans.
        RedeemCodeBridge.getInstance().getUserRoleInfoList("7", new IGetUserRoleInfoCallback() {
            @Override
            public void onGetUserRoleInfo(int code, String message, String json) {
                result.set(code + " " + json);
            }
        });
        String answer = awaitOnMain(result);
        // The recorded answer is "code json". The text before the first space is the code, which
        // must be "0", and the rest is a JSON array of roles.
        assertEquals("0", answer.substring(0, answer.indexOf(' ')));
        JSONObject role = new JSONArray(answer.substring(answer.indexOf(' ') + 1)).getJSONObject(0);
        assertEquals("u-unity-roles", role.getString("userId"));
        assertEquals("7", role.getString("serverId"));
        assertEquals("剑客", role.getString("roleName"));
        // serverId arrives as a string, while level arrives as a number.
        assertEquals(30, role.getInt("level"));
    }

    private String verify(String roleId) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        // Only roleId varies between calls; the code, user "u-unity", server "7", role name and
        // the other role fields stay fixed. The last text argument is a JSON object string.
        RedeemCodeBridge.getInstance().verifyRedeemCode("UNITY2024", "u-unity", roleId, "7", "剑客", "30", "2",
                "{\"source\":\"mail\"}", new IExtensionCallback.IVerifyRedeemCallback() {
                    @Override
                    public void verifyRedeem(boolean success, String msg) {
                        result.set(success + " " + msg);
                    }
                });
        return awaitOnMain(result);
    }
}
