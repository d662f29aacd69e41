/*
 * Drives the shared FatigueManagerApi singleton through pre-login, role login, heartbeats,
 * certification queries, the real-name dialog and channel results, all against a local
 * FatigueServer. Because the singleton outlives each test, setUp logs out any earlier role and
 * runs init again. The init callback records every heartbeat outcome into beat, and tearDown logs
 * out again before closing the server. The main looper is paused, so queued work and timed
 * heartbeats run only when idle() or idleFor() is called. Each helper wraps one asynchronous call
 * and returns its callback value through awaitOnMain.
 */
package com.brimemex.fatigue.open;

import static com.wellevia.framework.base.TestSupport.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brimemex.fatigue.FatigueTestSupport;
import com.brimemex.fatigue.certify.open.IGetCertifyInfoCallback;
import com.brimemex.fatigue.certify.open.ISetCertifyIntentCallback;
import com.brimemex.fatigue.server.FatigueServer;
import com.brimemex.persona5x.R;
import com.wellevia.sdkinfosync.SDKInfoSyncAPI;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The platform behind FatigueManagerApi outlives each test, so every test starts a new session. */
@RunWith(RobolectricTestRunner.class)
public class FatigueManagerApiTest {
    /**
     * With this id, identify() returns 0 and later checks see a verified adult.
     */
    private static final String ADULT_ID = "110101199001011234";
    private final FatigueManagerApi api = FatigueManagerApi.INSTANCE;
    /**
     * Written by the init callback each time a heartbeat answers. heartbeat() clears it first, so
     * a value left from an earlier beat can't end the wait.
     */
    private final AtomicReference<String> beat = new AtomicReference<>();
    private Activity activity;
    private String appKey;
    private FatigueServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        appKey = SDKInfoSyncAPI.getAppKey(activity);
        // A verified minor has one heartbeat interval of play a day.
        server = new FatigueServer(appKey, FatigueServer.HEARTBEAT_INTERVAL);
        FatigueTestSupport.pointDomains(activity, "fatigueDomain", server.url());
        // Ends any role session or heartbeat left running by an earlier test on the singleton
        // before init runs again.
        api.afterRoleLogout();
        api.init(activity, "1.0", 4001, appKey, 1, new IFatigueCheckCallback() {
            @Override
            public void continueGame(FatigueManageBaseInfo info) {
                beat.set("continue " + info.getStatus());
            }

            @Override
            public void fobidGame(FatigueManageBaseInfo info) {
                beat.set("forbid " + info.getBannedReason());
            }
        });
        // Runs the work init queued on the main looper, so every test starts from a settled state.
        idle();
    }

    @After
    public void tearDown() {
        api.afterRoleLogout();
        idle();
        server.close();
    }

    @Test
    public void initKeepsAppInfoUntilCleared() {
        FatigueManageBaseInfo info = api.getFatigueManageBaseInfo();
        assertEquals(4001, info.getAppId());
        // No user has been pre-logged in yet, so only app-level fields such as the app id are
        // filled.
        assertNull(info.getUserId());

        api.clearFatigueManageBaseInfo();
        idle();
        // Clearing resets the info rather than dropping it: getFatigueManageBaseInfo still returns
        // an object, with request ip 0.0.0.0.
        assertEquals("0.0.0.0", api.getFatigueManageBaseInfo().getRequestIp());
    }

    @Test
    public void preLoginRefusesUnverifiedUserAndAsksForOfficialCertification() throws Exception {
        FatigueManageBaseInfo info = preLogin("u1");
        // Status 1 refuses the unverified user. Category 2 together with the tips text asks the
        // user to complete official real-name certification.
        assertEquals(1, info.getStatus());
        assertEquals(2, info.getRealNameAuthCategory());
        assertEquals("根据国家防沉迷规定，请完成实名认证", info.getWmAuthTips());
    }

    @Test
    public void adultPassIsAnsweredFromMemoryForTheSameUser() throws Exception {
        assertEquals(0, FatigueTestSupport.identify(activity, appKey, "adult", ADULT_ID));
        assertEquals(0, preLogin("adult").getStatus());
        assertEquals(0, preLogin("adult").getStatus());
        // Two passes but only one PRE_LOGIN request, so the second pass for the same adult never
        // reached the server.
        assertEquals(1, server.received(FatigueServer.PRE_LOGIN));
    }

    @Test
    public void minorIsRefusedByHeartbeatOncePlayTimeIsUsedUpAndLogoutStopsIt() throws Exception {
        assertEquals(0, FatigueTestSupport.identify(activity, appKey, "minor", minorId()));
        assertEquals("continue", roleLogin("minor"));
        // The server grants one heartbeat interval of play a day, so the first heartbeat after
        // login already reports that the time is used up.
        assertEquals("forbid 您今日的游戏时长已用完", heartbeat());

        api.afterRoleLogout();
        idle();
        // A full interval passes after logout, and the counter staying at 1 shows that no further
        // heartbeat was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(FatigueServer.HEARTBEAT_INTERVAL));
        assertEquals(1, server.received(FatigueServer.HEARTBEAT));
    }

    @Test
    public void onStopPausesHeartbeatAndOnStartResumesIt() throws Exception {
        assertEquals(0, FatigueTestSupport.identify(activity, appKey, "minor", minorId()));
        roleLogin("minor");
        api.onStop();
        idle();
        // With the game stopped, a whole interval passes without any HEARTBEAT request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(FatigueServer.HEARTBEAT_INTERVAL));
        assertEquals(0, server.received(FatigueServer.HEARTBEAT));

        api.onStart();
        idle();
        // After onStart, one more interval brings exactly one heartbeat, so the schedule resumes
        // rather than catching up on the time that passed while stopped.
        heartbeat();
        assertEquals(1, server.received(FatigueServer.HEARTBEAT));
    }

    @Test
    public void certifyInfoTellsUnverifiedFromVerifiedUser() throws Exception {
        // Before identify, u2 gets type 0; after the logout and identify below, the same query
        // gives type 1.
        assertEquals("0 用户未实名", certifyInfo("u2"));
        api.afterRoleLogout();
        assertEquals(0, FatigueTestSupport.identify(activity, appKey, "u2", ADULT_ID));
        assertEquals("1 用户已实名", certifyInfo("u2"));
    }

    @Test
    public void certifyIntentOpensRealNameDialogThatRefusesEmptyNameThenVerifiesUser() throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        api.setCertifyIntent(activity, "u3", 1, "token", new ISetCertifyIntentCallback() {
            @Override
            public void onCertifyResult(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        // The dialog appears asynchronously, so the looper runs until ShadowDialog reports one.
        FatigueTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("根据国家防沉迷规定，请完成实名认证", ((TextView) dialog.findViewById(R.id.lib_fatigue_certify_tips)).getText().toString());

        ((EditText) dialog.findViewById(R.id.lib_fatigue_certify_id_number)).setText(ADULT_ID);
        // Only the id field is filled here. The submit is refused locally with a toast, and no
        // SAVE_IDENTIFICATION request is sent.
        dialog.findViewById(R.id.lib_fatigue_certify_submit).performClick();
        idle();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.received(FatigueServer.SAVE_IDENTIFICATION));

        ((EditText) dialog.findViewById(R.id.lib_fatigue_certify_name)).setText("张三");
        dialog.findViewById(R.id.lib_fatigue_certify_submit).performClick();
        // With both name and id filled, the callback gets 0 and the dialog closes. The stored info
        // now marks the user as real, with account type 1.
        assertEquals("0 实名认证成功", awaitOnMain(result));
        assertFalse(dialog.isShowing());
        assertEquals(1, api.getFatigueManageBaseInfo().getRealUser());
        assertEquals(1, api.getFatigueManageBaseInfo().getAccountType());
    }

    @Test
    public void specialChannelResultGoesToChannelCallback() {
        final AtomicReference<FatigueManageBaseInfo> result = new AtomicReference<>();
        api.setFatigueCheckForSpecialChannels(new IFatigueCheckCallback() {
            @Override
            public void continueGame(FatigueManageBaseInfo info) {
            }

            @Override
            public void fobidGame(FatigueManageBaseInfo info) {
                result.set(info);
            }
        });
        // The first three arguments come back as status, banned type and banned reason in the info
        // the channel callback receives.
        api.channelFatigue(1, 2, "今日游戏时间已达上限", "请注意休息");
        idle();
        assertEquals(1, result.get().getStatus());
        assertEquals(2, result.get().getBannedType());
        assertEquals("今日游戏时间已达上限", result.get().getBannedReason());
        // Channel results go only to the special-channel callback; the init callback never fires,
        // so beat stays null.
        assertNull(beat.get());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String minorId() {
        // The four digits after the six-digit prefix are the current year minus ten, so the number
        // reads as a child's whatever year the test runs in.
        return "110101" + (Calendar.getInstance().get(Calendar.YEAR) - 10) + "01011223";
    }

    private FatigueManageBaseInfo preLogin(String userId) throws Exception {
        final AtomicReference<FatigueManageBaseInfo> result = new AtomicReference<>();
        // Returns the info from the pre-login callback for one user.
        api.beforeRoleLogin(activity, userId, new IPreLoginCallback() {
            @Override
            public void getFatigueManageBaseInfo(FatigueManageBaseInfo info) {
                result.set(info);
            }
        });
        return awaitOnMain(result);
    }

    private String roleLogin(String userId) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        // Logs in role r1 on server 7 and returns "continue" or "forbid", depending on which
        // IRoleCheckCallback method fired.
        api.afterRoleLogin(activity, userId, 7, "r1", new IRoleCheckCallback() {
            @Override
            public void continueGame() {
                result.set("continue");
            }

            @Override
            public void fobidGame() {
                result.set("forbid");
            }
        });
        return awaitOnMain(result);
    }

    /** Lets one heartbeat interval pass and returns what the heartbeat told the game. */
    private String heartbeat() throws Exception {
        beat.set(null);
        // Moving the clock by one interval is what fires the next scheduled heartbeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(FatigueServer.HEARTBEAT_INTERVAL));
        return awaitOnMain(beat);
    }

    private String certifyInfo(String userId) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        // Returns the certify type and message joined into one string, so both can be checked at
        // once.
        api.getCertifyInfo(activity, userId, 1, new IGetCertifyInfoCallback() {
            @Override
            public void getCertifyInfo(int type, String msg) {
                result.set(type + " " + msg);
            }
        });
        return awaitOnMain(result);
    }
}
