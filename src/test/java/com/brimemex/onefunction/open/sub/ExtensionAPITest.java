/*
 * Checks each ExtensionAPI job after an extension-only initConfig, against local extension and
 * redeem servers. setUp creates both servers, points coreDomain and gmapiDomain at them and signs
 * in "u1" before initExtension runs, because init reads the domains. Most jobs answer through
 * callbacks: each test stores the answer in an AtomicReference and waits for it with awaitOnMain.
 * The scanner tests drive the dialog fragments shown on the activity through shownDialog. The
 * refusal tests sign out first and check that no request reached the server.
 */
package com.brimemex.onefunction.open.sub;

import static com.wellevia.framework.base.TestSupport.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.webkit.WebView;

import com.brimemex.fatigue.FatigueTestSupport;
import com.brimemex.fatigue.cdkey.net.bean.UserActiveQualification;
import com.brimemex.fatigue.extension.net.bean.UserIpInfo;
import com.brimemex.fatigue.qrcode.ui.QRCodeConfirmDialog;
import com.brimemex.fatigue.redeem.net.bean.UserRoleInfoResult;
import com.brimemex.fatigue.server.ExtensionServer;
import com.brimemex.fatigue.server.RedeemServer;
import com.brimemex.onefunction.open.OneFunctionSDK;
import com.brimemex.onefunction.open.OneFunctionTestSupport;
import com.brimemex.onefunction.open.bean.GameUserInfo;
import com.brimemex.onefunction.open.bean.UserTermConfig;
import com.brimemex.onefunction.open.callback.IExtensionCallback;
import com.brimemex.persona5x.R;
import com.brimemex.userterm.UserTermViewManager;
import com.brimemex.userterm.ui.WebViewDialog;
import com.wellevia.sdkinfosync.SDKInfoSyncAPI;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Each job from its ExtensionAPI entry after an extension-only initConfig, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionAPITest {
    /**
     * The field is set when the test instance is built, before setUp runs initExtension; the calls
     * made later rely on that init having happened.
     */
    private final ExtensionAPI api = OneFunctionSDK.extensionAPI();
    private Activity activity;
    private String appKey;
    private ExtensionServer extension;
    private RedeemServer redeem;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        appKey = SDKInfoSyncAPI.getAppKey(activity);
        extension = new ExtensionServer(appKey, "女神异闻录");
        redeem = new RedeemServer(appKey);
        FatigueTestSupport.pointDomains(activity, "coreDomain", extension.url());
        FatigueTestSupport.pointDomains(activity, "gmapiDomain", redeem.url());
        // "u1" is the signed-in OneSDK user that the redeem and scan-login tests expect the server
        // to see.
        FatigueTestSupport.signIn("u1", "token");
        OneFunctionTestSupport.initExtension(activity, appKey);
    }

    @After
    public void tearDown() {
        extension.close();
        redeem.close();
    }

    @Test
    public void activationCodeIsNeededAndRefusedByLicenceServer() throws Exception {
        final AtomicReference<String> query = new AtomicReference<>();
        api.queryActCode(activity, new IExtensionCallback.IQueryActCodeCallback() {
            @Override
            public void onQuerySuccess(boolean needActCode, int code, String prompt) {
                query.set("need " + needActCode);
            }

            @Override
            public void onQueryFail(int code, String msg) {
                query.set(code + " " + msg);
            }
        });
        // The licence server reports that this app needs an activation code, yet refuses the code
        // "ACT-2024-0001" with 30001.
        assertEquals("need true", awaitOnMain(query));
        assertEquals("30001 激活码无效或已被使用", exchange("ACT-2024-0001"));
    }

    @Test
    public void redeemCodeIsVerifiedForGameUser() throws Exception {
        redeem.addRedeemCode("GIFT2024");
        GameUserInfo user = new GameUserInfo();
        user.uid = "u1";
        user.token = "token";
        user.roleId = "r1";
        user.lv = "30";
        user.vip = "2";
        user.serverId = 7;
        // The game user has to be set before verifyRedeemCode, which redeems for this role on
        // server 7.
        api.setGameUserInfo(user);
        final AtomicReference<String> result = new AtomicReference<>();
        api.verifyRedeemCode(activity, "GIFT2024", new IExtensionCallback.IVerifyRedeemCallback() {
            @Override
            public void verifyRedeem(boolean success, String msg) {
                result.set(success + " " + msg);
            }
        });
        assertEquals("true 兑换成功", awaitOnMain(result));
    }

    @Test
    public void roleListOfSignedInUserComesFromServer() throws Exception {
        // Signing in again replaces "u1", so the role list is the one held for "u-roles".
        FatigueTestSupport.signIn("u-roles", "token");
        redeem.addRole("u-roles", 7, "r1", "剑客", 30);
        redeem.addRole("u-roles", 8, "r2", "法师", 12);
        final AtomicReference<List<UserRoleInfoResult.UserRoleInfoBean>> result = new AtomicReference<>();
        api.getUserRoleInfoList(activity, 8, new IExtensionCallback.IGetUserRoleInfoCallback() {
            @Override
            public void onGetUserRoleInfo(int code, String msg, List<UserRoleInfoResult.UserRoleInfoBean> list) {
                result.set(list);
            }
        });
        // Of the two roles, on servers 7 and 8, only r2 on server 8 comes back. The list is
        // therefore filtered by the server id passed in.
        assertEquals(1, awaitOnMain(result).size());
        assertEquals("法师", result.get().get(0).getRoleName());
    }

    @Test
    public void ipInfoComesFromServer() throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        api.getIpInfo(activity, "10.1.2.3", new IExtensionCallback.IGetUserIpCallback() {
            @Override
            public void onQuerySuccess(UserIpInfo info) {
                result.set(info.getIp() + " " + info.getCountry());
            }

            @Override
            public void onQueryFail(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        // The IP the game passed is echoed back with the country label the server gives private
        // addresses.
        assertEquals("10.1.2.3 局域网", awaitOnMain(result));
    }

    @Test
    public void credentialIsIssuedForSignedInUser() throws Exception {
        final AtomicReference<String> answer = new AtomicReference<>();
        // getCredentialInfo returns its JSON answer directly, not through a callback, and here it
        // runs on a separate thread. join waits at most ten seconds; if no answer has come by
        // then, answer is still null and parsing it fails the test.
        Thread worker = new Thread(() -> answer.set(api.getCredentialInfo(activity, "release")));
        worker.start();
        worker.join(10000);
        JSONObject body = new JSONObject(answer.get());
        assertEquals(0, body.getInt("code"));
        // The branch name passed in comes back under result.branchName, with code 0 for a
        // successful issue.
        assertEquals("release", body.getJSONObject("result").getString("branchName"));
    }

    @Test
    public void pcScanLoginBindsScannedCodeToSignedInUser() throws Exception {
        prepareScanner();
        // The issued login code is what the user "scans"; the server later reports which user it
        // was bound to.
        String pcCode = extension.issueQr(ExtensionServer.QR_LOGIN);
        final AtomicReference<Boolean> loggedIn = new AtomicReference<>();
        api.launchPCScanLogin(activity, new IExtensionCallback.IScanLoginCallback() {
            @Override
            public void iScanLoginCallback(boolean isSuccess) {
                loggedIn.set(isSuccess);
            }
        });
        // Idling lets the scanner dialog fragment be shown before its view is used.
        idle();
        FatigueTestSupport.scan(shownDialog().getView(), pcCode);
        // The confirm dialog appears only after the scanned code has been checked, which is
        // answered off the main thread, so it is polled for.
        FatigueTestSupport.idleUntil(() -> shownDialog() instanceof QRCodeConfirmDialog);
        shownDialog().getView().findViewById(R.id.lib_zxing_login_layout).performClick();
        assertEquals(Boolean.TRUE, awaitOnMain(loggedIn));
        // The PC code is bound to "u1", the user signed in during setUp.
        assertEquals("u1", extension.boundUser(pcCode));
    }

    @Test
    public void scanResultGivesCampaignCodeToTheGame() throws Exception {
        prepareScanner();
        // A code issued with type "1" reaches the game's callback with codeType "activity" and the
        // code itself as the link.
        String campaign = extension.issueQr("1");
        final AtomicReference<String> result = new AtomicReference<>();
        api.getQRCodeScanResult(activity, new IExtensionCallback.IScanResultCallback() {
            @Override
            public void onScanResult(String codeType, String codeLink) {
                result.set(codeType + " " + codeLink);
            }
        });
        idle();
        FatigueTestSupport.scan(shownDialog().getView(), campaign);
        assertEquals("activity " + campaign, awaitOnMain(result));
    }

    @Test
    public void userTermAgreementReachesGameAndComplianceOpensInWebView() throws Exception {
        // The static flag is reset because an agreement left over from another test would stop the
        // terms screen from being shown.
        FatigueTestSupport.setStatic(UserTermViewManager.class, "agreed", false);
        final AtomicReference<String> agreed = new AtomicReference<>();
        UserTermConfig config = new UserTermConfig();
        config.iAgreeUserTermCallback = () -> agreed.set("agree");
        api.openUserTerm(activity, config);
        // Two steps: the first agree shows the sharing notice.
        activity.findViewById(R.id.lib_tip_serveTerms_agreeButton).performClick();
        activity.findViewById(R.id.lib_tip_serveTerms_agreeButton).performClick();
        // The callback fires synchronously on the second click, so it is read without waiting.
        assertEquals("agree", agreed.get());

        api.openComplianceOnWebView(activity);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The compliance page opens as the latest dialog, a WebViewDialog that is showing and has
        // loaded some URL into its web view.
        assertTrue(dialog instanceof WebViewDialog && dialog.isShowing());
        assertTrue(shadowOf((WebView) dialog.findViewById(R.id.lib_tip_webview)).getLastLoadedUrl() != null);
    }

    @Test
    public void activationIsRefusedWithoutOneSdkLogin() throws Exception {
        // With no OneSDK user, both activation jobs must be refused locally.
        FatigueTestSupport.signIn(null, null);
        assertEquals("-1001 激活过程已取消，未登录。", exchange("ACT-2024-0001"));
        final AtomicReference<String> qualification = new AtomicReference<>();
        api.queryUserActiveQualification(activity, new IExtensionCallback.IQueryUserActiveQualificationCallback() {
            @Override
            public void onQuerySuccess(UserActiveQualification result) {
                qualification.set("qualification");
            }

            @Override
            public void onQueryFail(int code, String msg) {
                qualification.set(String.valueOf(code));
            }
        });
        // The answer is read without waiting: the refusal reaches the callback before
        // queryUserActiveQualification returns.
        assertEquals("-1001", qualification.get());
        // Neither an exchange nor a pre-query may reach the server while signed out.
        assertEquals(0, extension.received(ExtensionServer.ACT_EXCHANGE) + extension.received(ExtensionServer.ACT_PRE_QUERY));
    }

    @Test
    public void credentialCodesTellNotInitialisedFromNotLoggedIn() throws Exception {
        FatigueTestSupport.signIn(null, null);
        // -10004 is the code for a missing login while init has happened. It is returned without a
        // request, so the call can run on the test thread.
        assertEquals(-10004, new JSONObject(api.getCredentialInfo(activity, "release")).getInt("code"));
        java.lang.reflect.Field init = ExtensionAPI.class.getDeclaredField("mInit");
        init.setAccessible(true);
        // mInit is forced false by reflection while the user is still signed out.
        init.set(api, false);
        // The answer changes to -10003, so the init check comes before the login check.
        assertEquals(-10003, new JSONObject(api.getCredentialInfo(activity, "release")).getInt("code"));
        assertEquals(0, extension.received(ExtensionServer.CREDENTIAL));
    }

    /**
     * Exchanges code and turns either callback into one string: "exchanged" on success, "code msg"
     * on failure.
     */
    private String exchange(String code) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        api.exchangeActCode(activity, code, new IExtensionCallback.IExchangeActCodeCallback() {
            @Override
            public void onExchangeSuccess() {
                result.set("exchanged");
            }

            @Override
            public void onExchangeFail(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        return awaitOnMain(result);
    }

    private void prepareScanner() {
        FatigueTestSupport.prepareCamera(activity);
        // The camera permission is granted ahead of time so the scanner opens without a permission
        // prompt.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The dialog fragment shown last on the activity. */
    private DialogFragment shownDialog() {
        // Pending transactions are executed first so that a dialog fragment committed a moment ago
        // is in the list.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment shown = null;
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            // The last added DialogFragment in the manager's order wins; the result is null when
            // none is shown.
            if (fragment instanceof DialogFragment && fragment.isAdded()) {
                shown = (DialogFragment) fragment;
            }
        }
        return shown;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
