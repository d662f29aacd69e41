/*
 * Drives the game's OneSDK jobs end to end through OneSDKTestSupport.api(), against the OneSDK
 * server, the account server held by SdkTestSupport, a pay server and an event report server.
 * setUp runs in a fixed order: the OneSDK server is told to accept only channel tokens the account
 * server issued, the report URL is set, init must report "initSucceed", and only then is the pay
 * server taken. Every game callback becomes a text line in the Recorder, and await finds the first
 * line with a given prefix. Screens the SDK starts are built by hand as LaunchActivity from
 * sdk.startedScreen(). until advances the main looper while the servers answer on their own
 * threads.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.api;
import static com.obbedex.services.external.SdkTestSupport.click;
import static com.obbedex.services.external.SdkTestSupport.type;
import static com.obbedex.services.external.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.Recorder;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKPurchaseInfo;
import com.brimemex.onesdk.server.OneSDKServer;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.activity.WorkService;
import com.obbedex.services.external.hex.AccountManager;
import com.obbedex.services.external.hex.CipherPayload;
import com.obbedex.services.external.hex.GameEventCache;
import com.obbedex.services.external.SdkTestSupport;
import com.obbedex.services.server.EventReportServer;
import com.obbedex.services.server.PayServer;
import com.obbedex.services.view.FloatingWindowManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The game's jobs from OneSDKManagerAPI through OneSDKCore2, this channel, the hub Api and MuMuApi's
 * screens, against the OneSDK, account and pay server stand-ins. On a square screen OneSDK has no
 * splash image to wait for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "square", instrumentedPackages = "com.obbedex.services.external.hex.GameEventCache") // its file ages follow the clock
public class OneSDKChannelJobsTest {
    private SdkTestSupport sdk;
    private OneSDKServer oneSdk;
    private final Recorder game = new Recorder();
    private PayServer pay;
    private EventReportServer reports;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        oneSdk = OneSDKTestSupport.server();
        // A channel token counts as valid only if the account server recognises it as a game
        // token; this is what ties the two servers' logins together.
        oneSdk.checkChannelTokens(sdk.server::isGameToken);
        OneSDKTestSupport.start(oneSdk.url());
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // game-event files are named by the time
        reports = new EventReportServer();
        // The static report URL is set before init, so every game-event upload goes to this
        // server.
        GameEventCache.reportUrl = reports.url();
        // The same Recorder serves as all three listeners, so every callback lands in game.lines.
        api().onesdkInit(sdk.game, 4001, OneSDKTestSupport.appKey(), game, game, game);
        assertEquals("initSucceed", await("init"));
        SdkTestSupport.settle();
        pay = sdk.payServer();
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
        oneSdk.close();
        pay.close();
        reports.close();
    }

    /** Runs the main looper and its clock until done holds: answers come from the servers' threads. */
    private static void until(Callable<Boolean> done) throws Exception {
        // Each round sleeps the test thread for 10 ms and then advances the looper by 100 ms. 300
        // rounds cap a wait at roughly 3 s of real time and 30 s of looper time.
        for (int i = 0; i < 300 && !done.call(); i++) {
            LockSupport.parkNanos(10000000L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // done is checked once more, so a condition that becomes true in the last round still
        // passes; otherwise the test fails with "timed out".
        assertTrue("timed out", done.call());
    }

    /** The first line the game heard that starts with prefix, once it came. */
    private String await(String prefix) throws Exception {
        final String[] heard = new String[1];
        until(() -> {
            for (String line : game.lines) {
                // A one-element array lets the lambda keep a result. Once set it is never
                // replaced, and game.lines is scanned from the start each round, so the earliest
                // matching line wins.
                heard[0] = heard[0] == null && line.startsWith(prefix) ? line : heard[0];
            }
            return heard[0] != null;
        });
        return heard[0];
    }

    private LaunchActivity loginScreen() throws Exception {
        api().onesdkLogin();
        // onesdkLogin only asks for a screen. The test builds that LaunchActivity from the
        // recorded intent and idles so the page's views exist.
        LaunchActivity screen = Robolectric.buildActivity(LaunchActivity.class, sdk.startedScreen()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The game logs in; the user fills the SMS login page. */
    private String login(String mobile) throws Exception {
        LaunchActivity screen = loginScreen();
        // sendCode gets an SMS code for mobile through the first field, and that code is typed
        // into the second field before submitting.
        type(screen, "mumu_sdk_edittext_layout_2", sdk.sendCode(screen, mobile, "mumu_sdk_edittext_layout_1", "mumu_sdk_edittext_layout_2"));
        click(screen, "mumu_sdk_input_button");
        return await("login");
    }

    private static String text(LaunchActivity screen, String id) {
        View view = screen.findViewById(ResourceIds.getResourceId("id", id));
        // An empty string stands for both a missing view and one that is not text. payPage's wait
        // treats that as "price not loaded yet".
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** After a login and the role's entry into zone 3, the pay page that the game's order opens. */
    private LaunchActivity payPage(Runnable pays) throws Exception {
        login("13800000002");
        // The role must have entered a server before the order, which the pay page then bills.
        api().onesdkSubmitEnterServer(OneSDKTestSupport.role("12"), game);
        pays.run();
        LaunchActivity page = Robolectric.buildActivity(LaunchActivity.class, sdk.startedScreen()).setup().get();
        // The price is filled in after the order reaches the servers, so the page is polled until
        // the total is no longer empty.
        until(() -> !text(page, "mumu_sdk_total_price").isEmpty());
        return page;
    }

    /** Pays by QR code: once the code shows, the payer pays order O1 or lets it time out; back to the game. */
    private void qrPay(LaunchActivity page, boolean paid) throws Exception {
        click(page, "mumu_sdk_input_button");
        until(() -> {
            View qrcode = page.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_qrcode_loaded_layout"));
            // The QR layout has to exist and be shown before the order can be paid or left to
            // expire.
            return qrcode != null && qrcode.isShown();
        });
        if (paid) {
            pay.markPaid("O1");
        } else {
            // A lifetime of zero makes order O1 expire at once, so the page ends in "支付失败" without
            // any payment.
            pay.orderLifetimeMillis = 0;
        }
        until(() -> (paid ? "支付成功" : "支付失败").equals(text(page, "mumu_sdk_pay_result_msg")));
        click(page, "mumu_sdk_pay_return_game");
    }

    @Test
    public void smsLoginGivesTheGameItsOneSdkUser() throws Exception {
        // Taking an account number on the account server first means the new login gets uid 100002
        // there, while OneSDK gives its own user 100001. This shows that the game receives
        // OneSDK's id.
        sdk.server.addAccount("13800000009", null); // so that the two servers' uids differ
        String line = login("13800000001");
        // The success line carries OneSDK's uid and the same token that onesdkGetToken returns
        // afterwards.
        assertEquals("loginSucceed 100001 " + api().onesdkGetToken(), line);
        assertEquals("100002", String.valueOf(AccountManager.getCurrentUser().getUid()));
        assertEquals(1, oneSdk.received(OneSDKServer.LOGIN));
        ShadowWindowManagerImpl windows = Shadow.extract(sdk.game.getSystemService(Context.WINDOW_SERVICE));
        // After login, the floating ball's view has been added to the game's window manager.
        assertTrue(windows.getViews().contains(FloatingWindowManager.getInstance().getBall().getBallView()));
    }

    @Test
    public void closingTheLoginPageCancelsTheLogin() throws Exception {
        click(loginScreen(), "mumu_sdk_close_btn");
        assertEquals("loginCancelled", await("login"));
        // Cancelling at the page sends no login to the OneSDK server.
        assertEquals(0, oneSdk.received(OneSDKServer.LOGIN));
    }

    private static OneSDKOrderParams order() {
        OneSDKOrderParams order = new OneSDKOrderParams();
        order.setProductId("p60");
        order.setProductName("60钻石");
        // Prices are in hundredths: 600 shows as ￥6.00 on the pay page, and the purchase's 100
        // shows as ￥1.00.
        order.setPrice(600);
        order.setOrderNum("g-1");
        order.setRoleId("r1");
        order.setRoleName("勇者");
        order.setServerId(3);
        return order;
    }

    @Test
    public void paidOrderSucceeds() throws Exception {
        LaunchActivity page = payPage(() -> api().onesdkPay(order(), game));
        assertEquals("￥6.00", text(page, "mumu_sdk_total_price"));
        // O1 is the first order the OneSDK server issues. It records the game's order number as
        // appOrder and the logged-in OneSDK user as uid.
        assertEquals("g-1", oneSdk.order("O1").get("appOrder"));
        assertEquals(api().onesdkGetUserId(), oneSdk.order("O1").get("uid"));
        qrPay(page, true);
        assertEquals("paySucceed O1", await("pay"));
    }

    @Test
    public void unpaidPurchaseFails() throws Exception {
        OneSDKPurchaseInfo purchase = new OneSDKPurchaseInfo();
        purchase.setProductId("p6");
        purchase.setProductName("6钻石");
        purchase.setPrice(100);
        purchase.setOrderNum("g-2");
        purchase.setRoleId("r1");
        purchase.setServerId(3);
        LaunchActivity page = payPage(() -> api().onesdkPurchase(purchase, game));
        assertEquals("￥1.00", text(page, "mumu_sdk_total_price"));
        qrPay(page, false);
        // Only the prefix is compared, because the failure line carries more text after the order
        // id.
        assertTrue(await("pay").startsWith("payFailed O1"));
    }

    @Test
    public void leavingAnUnpaidOrderCancels() throws Exception {
        LaunchActivity page = payPage(() -> api().onesdkPay(order(), game));
        page.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("payCancelled O1", await("pay"));
    }

    @Test
    public void roleSubmitsReachTheGameEventUpload() throws Exception {
        login("13800000003");
        File events = CipherPayload.StorageDirs.getSubDir(sdk.game, "game_event", false);
        api().onesdkSubmitCreateRole(OneSDKTestSupport.role("1"), game);
        api().onesdkSubmitEnterServer(OneSDKTestSupport.role("1"), game);
        api().onesdkSubmitLevelUp(OneSDKTestSupport.role("2"), game);
        api().onesdkSubmitExitServer(OneSDKTestSupport.role("2"), game);
        // Four submits leave three event files, because the exit submit writes none.
        until(() -> events.list() != null && events.list().length == 3); // exit sends none
        // the upload alarm fires after its interval and starts WorkService
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // AsyncTasks now run inline, so the upload has finished when startCommand returns and
        // reports.events() can be read at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The service is started by hand with the upload action, and the event directory is passed
        // under "param_extra".
        Robolectric.buildService(WorkService.class, new Intent("upload_game_event")
                .putExtra("param_extra", events.getAbsolutePath())).create().startCommand(0, 1);
        List<String> reported = new ArrayList<>();
        for (JSONObject event : reports.events()) {
            reported.add(event.getString("type") + " " + event.getString("account_id"));
        }
        // The events are sorted so the check does not depend on upload order. Each account_id is
        // "g" followed by the account server's uid.
        Collections.sort(reported);
        String user = "g" + AccountManager.getCurrentUser().getUid();
        assertEquals(Arrays.asList("login_success " + user, "role_create_success " + user, "role_upgrade " + user), reported);
    }

    @Test
    public void logoutReachesTheGame() throws Exception {
        login("13800000004");
        api().onesdkLogout();
        assertEquals("logoutSucceed", await("logout"));
        assertFalse(api().onesdkIsLoggedIn());
        assertFalse(AccountManager.getCurrentUser().isLogin());
    }

    @Test
    public void userCenterLogoutReachesTheGame() throws Exception {
        login("13800000005");
        LaunchActivity center = sdk.openUserCenter("user_center");
        SdkTestSupport.settle();
        click(center, "mumu_sdk_menu_icon");
        AdapterView<?> menu = view(SdkTestSupport.page(center), "mumu_sdk_uc_message_list");
        // Item 3 of the user-centre menu is the logout entry; clicking it adds a dialog fragment
        // tagged "LogoutDialog".
        menu.performItemClick(menu.getChildAt(3), 3, menu.getAdapter().getItemId(3)); // 退出登录
        // Pending transactions are executed so the confirm fragment can be found by its tag
        // straight away.
        center.getSupportFragmentManager().executePendingTransactions();
        DialogFragment confirm = (DialogFragment) center.getSupportFragmentManager().findFragmentByTag("LogoutDialog");
        click(confirm.getView(), "mumu_sdk_input_button_2");
        assertEquals("logoutSucceed", await("logout"));
        assertFalse(api().onesdkIsLoggedIn());
    }

    private LaunchActivity quitScreen() throws Exception {
        // onesdkOnKeyDown must consume the back key and start the quit screen, which the test then
        // builds.
        assertTrue(api().onesdkOnKeyDown(KeyEvent.KEYCODE_BACK, null, game));
        return Robolectric.buildActivity(LaunchActivity.class, sdk.startedScreen()).setup().get();
    }

    @Test
    public void backKeyExitsOnlyWhenTheQuitDialogIsConfirmed() throws Exception {
        click(quitScreen(), "mumu_sdk_exit_cancel");
        // After a second of looper time, cancelling must have sent the game nothing beyond the
        // init line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("initSucceed"), game.lines);
        click(quitScreen(), "mumu_sdk_exit_confirm");
        // Confirming is the only path that tells the game to show its exit, with a line starting
        // "channel".
        assertEquals("channelExitView", await("channel"));
    }
}
