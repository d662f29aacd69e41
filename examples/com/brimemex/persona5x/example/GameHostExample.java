/*
 * Drives the SDK inside one Robolectric test: a bare activity plays the Unity game, local servers
 * replace the real hosts, and the game runs init, SMS login, role submit, the anti-addiction
 * check, a pay page visit and logout, in that order. After each SDK call the test blocks in await
 * or until, which spin the main looper while the servers answer on their own threads. Callback
 * results pass through print into heard, and await scans heard by prefix. SDK screens are started
 * by nextScreen from the game's pending launch intent and driven by view resource names.
 */
package com.brimemex.persona5x.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.open.FatigueManagerApi;
import com.brimemex.fatigue.server.FatigueServer;
import com.brimemex.onefunction.open.OneFunctionSDK;
import com.brimemex.onefunction.open.bean.GameUserInfo;
import com.brimemex.onefunction.open.config.FunFatigueConfig;
import com.brimemex.onefunction.open.config.FunctionConfig;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKAPI;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.server.OneSDKServer;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.GameEventCache;
import com.obbedex.services.external.hex.InitParams;
import com.obbedex.services.external.hex.PaySdk;
import com.obbedex.services.server.AccountServer;
import com.obbedex.services.server.EventReportServer;
import com.obbedex.services.server.PayServer;
import com.unity3d.player.UnityPlayer;
import com.wellevia.dfga.sdk.DfgaConfig;
import com.wellevia.dfga.server.DfgaEventServer;
import com.wellevia.sdkinfosync.SDKInfoSyncAPI;
import com.wellevia.sdkinfosync.internal.ConfigFileReader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game's part (the host, a Unity game on Android; Robolectric stands in for Android): a plain
 * game activity, the server stand-ins on 127.0.0.1 with the SDK's settings pointed at them, then the
 * calls a game makes, printing each callback's result as it arrives. Where the SDK waits for the
 * user, it types and taps on the SDK's pages as a user would. Run with: mvn -B -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {
    /**
     * Every line print has emitted, in arrival order. It is never cleared, so a prefix matched
     * once stays matched. Page dumps go straight to System.out, so they never satisfy await.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity game;

    @Test
    public void run() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Unity games expose their activity through this static field, and it is filled before any
        // SDK call below.
        UnityPlayer.currentActivity = game;
        int appId = 4001;
        // The key is read through the activity, and the same key goes to the local servers and to
        // every init call below.
        String appKey = SDKInfoSyncAPI.getAppKey(game);

        // The stand-ins, and the settings the SDK reads its hosts from.
        OneSDKServer oneSdk = new OneSDKServer(appKey);
        AccountServer account = new AccountServer();
        // OneSDKServer judges channel tokens with the account server's isGameToken, which ties the
        // two servers together.
        oneSdk.checkChannelTokens(account::isGameToken);
        PayServer pay = new PayServer(appKey, account);
        EventReportServer reports = new EventReportServer();
        FatigueServer fatigue = new FatigueServer(appKey, 60 * 60);
        DfgaEventServer analytics = new DfgaEventServer();
        // The config must be loaded before getConfig. Its oneSdk section is rewritten before
        // onesdkInit below, so each domain list holds one element, the local server's URL.
        ConfigFileReader.loadConfigFile(game);
        JSONObject domains = ConfigFileReader.getConfig().getJSONObject("oneSdk");
        domains.put("coreDomain", new JSONArray().put(oneSdk.url()));
        domains.put("fatigueDomain", new JSONArray().put(fatigue.url()));
        // These hosts are static fields, and they too are set before init runs.
        ApiClient.serverUrl = account.url();
        GameEventCache.reportUrl = reports.url();
        DfgaConfig.eventServerUrl = analytics.url();
        System.out.println("stand-ins: OneSDKServer " + oneSdk.url() + ", AccountServer " + account.url()
                + ", PayServer " + pay.url() + ", EventReportServer " + reports.url() + ", FatigueServer " + fatigue.url());

        OneSDKAPI api = OneSDKManagerAPI.INSTANCE.getOneSDKAPI();
        Callbacks callbacks = new Callbacks();
        // One Callbacks object fills all three callback parameters, so each of their results
        // reaches heard through print.
        api.onesdkInit(game, appId, appKey, callbacks, callbacks, callbacks);
        // await matches by prefix, so onInitFailed ends the wait just as onInitSucceed does. The
        // test goes on either way and stops only on a timeout.
        await("init");
        // The pay SDK's host setting (init points it at the account server).
        InitParams payParams = new InitParams();
        payParams.setHost(pay.url());
        payParams.setAppId(String.valueOf(appId));
        payParams.setAppKey(appKey);
        // The pay SDK's init result is ignored, and nothing waits for it.
        PaySdk.getInstance().init(game, payParams, (code, msg, channels) -> { });
        OneFunctionSDK.initConfig(game, FunctionConfig.newBuilder().setAppId(appId).setAppKey(appKey).setAppVersion("1.0")
                .setFatigueConfig(FunFatigueConfig.newBuilder().build()).build());

        // Login: the SDK's SMS login page; the user asks for a code and types what the stand-in sent.
        api.onesdkLogin();
        // The login page's views can be reached only after nextScreen has started it from the
        // game's pending intent.
        LaunchActivity login = nextScreen();
        String mobile = "13800000001";
        type(login, "mumu_sdk_edittext_layout_1", mobile);
        // The SMS button sits inside the second input row, so it is looked up under that row
        // rather than on the whole page.
        view(view(login, "mumu_sdk_edittext_layout_2"), "mumu_sdk_input_sms_btn").performClick();
        // The code is produced on the account server's thread, so the test spins until that server
        // holds one for this number. The next step types that same value.
        until(() -> account.smsCode(mobile) != null);
        type(login, "mumu_sdk_edittext_layout_2", account.smsCode(mobile));
        // The dump includes typed values, because an EditText is a TextView.
        System.out.println("login page: " + shown(login.getWindow().getDecorView()));
        // tap drains the main looper, so the click's posted work has run before await starts
        // checking.
        tap(login, "mumu_sdk_input_button");
        await("login");
        String uid = api.onesdkGetUserId();

        OneSDKUserInfo role = new OneSDKUserInfo();
        role.setRoleId("r1");
        role.setRoleName("勇者");
        role.setLv("12");
        role.setVip("2");
        role.setZoneId(3);
        // The completion line begins with role submit, which is the prefix awaited next.
        api.onesdkSubmitEnterServer(role, () -> print("role submit: onComplete"));
        await("role submit");

        // The anti-addiction check of the logged-in user's role; its answer is read, not called back.
        GameUserInfo user = new GameUserInfo();
        user.uid = uid;
        user.token = api.onesdkGetToken();
        user.roleId = "r1";
        user.serverId = 3;
        OneFunctionSDK.setGameUserInfo(game, user);
        // The info is read only after its userId equals this login's uid, which marks that the
        // check for this user has landed.
        until(() -> uid.equals(FatigueManagerApi.INSTANCE.getFatigueManageBaseInfo().getUserId()));
        FatigueManageBaseInfo info = FatigueManagerApi.INSTANCE.getFatigueManageBaseInfo();
        print("fatigue: user " + uid + " realUser=" + info.getRealUser() + " status=" + info.getStatus()
                + " " + info.getBannedReason());

        // Pay: the SDK's pay page; the user picks the QR code, pays nothing and leaves.
        OneSDKOrderParams order = new OneSDKOrderParams();
        order.setProductId("p60");
        order.setProductName("60钻石");
        order.setPrice(600);
        order.setOrderNum("g-1");
        order.setRoleId("r1");
        order.setRoleName("勇者");
        order.setServerId(3);
        api.onesdkPay(order, callbacks);
        LaunchActivity payPage = nextScreen();
        // The page is dumped only once its total price text is non-empty, so the printed page
        // shows the order's amount.
        until(() -> ((TextView) view(payPage, "mumu_sdk_total_price")).length() > 0);
        System.out.println("pay page: " + shown(payPage.getWindow().getDecorView()));
        tap(payPage, "mumu_sdk_input_button");
        // Both checks are needed: the loaded QR layout can be absent from the tree at first, and
        // once present it must also be visible.
        until(() -> payPage.findViewById(id("mumu_sdk_pay_qrcode_loaded_layout")) != null
                && payPage.findViewById(id("mumu_sdk_pay_qrcode_loaded_layout")).isShown());
        System.out.println("pay page: " + shown(payPage.getWindow().getDecorView()));
        // Leaving the pay page raises a confirm dialog instead of closing the page. ShadowDialog
        // hands back the latest dialog shown.
        payPage.onBackPressed();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("pay page dialog: " + shown(leave.getWindow().getDecorView()));
        // Confirming the leave ends the visit. await accepts any pay callback line: succeeded,
        // failed, cancelled or unknown.
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("pay");

        api.onesdkLogout();
        await("logout");
        System.out.println("analytics: DfgaEventServer received " + analytics.received() + " events");

        oneSdk.close();
        account.close();
        pay.close();
        reports.close();
        fatigue.close();
        analytics.close();
    }

    /** The game's OneSDK callbacks: each prints its result as it arrives. */
    private class Callbacks implements IOneSDKAPICallback.IInitCallback, IOneSDKAPICallback.ILoginCallback,
            IOneSDKAPICallback.ILogoutCallback, IOneSDKAPICallback.IPayCallback {
        public void onInitSucceed() { print("init: onInitSucceed"); }
        public void onInitFailed(String msg) { print("init: onInitFailed " + msg); }
        public void onLoginSucceed(String userId, String token) { print("login: onLoginSucceed uid=" + userId + " token=" + token); }
        public void onLoginFailed(String msg) { print("login: onLoginFailed " + msg); }
        public void onLoginCancelled() { print("login: onLoginCancelled"); }
        public void onLogoutSucceed() { print("logout: onLogoutSucceed"); }
        public void onLogoutFailed(String msg) { print("logout: onLogoutFailed " + msg); }
        public void onPaySucceed(String orderId) { print("pay: onPaySucceed " + orderId); }
        public void onPayFailed(String orderId, String msg) { print("pay: onPayFailed " + orderId + " " + msg); }
        public void onPayCancelled(String orderId) { print("pay: onPayCancelled " + orderId); }
        public void onPayUnkown(String orderId, String msg) { print("pay: onPayUnknown " + orderId + " " + msg); }
    }

    private void print(String line) {
        System.out.println(line);
        heard.add(line);
    }

    /** Lets the game's main thread and clock run until done holds: answers come from the servers' threads. */
    private static void until(BooleanSupplier done) {
        // Each round parks the test thread for 10 ms of real time so server threads can answer,
        // then advances the main looper's clock by 100 ms to run due work. The 300 rounds give
        // about 3 s real and 30 s simulated before timed out. The condition is checked before the
        // first round, so a condition that already holds costs no idling. It is checked once more
        // after the loop, so it may turn true in the last round.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(10_000_000L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (!done.getAsBoolean()) {
            throw new IllegalStateException("timed out");
        }
    }

    /** Waits for the callback whose line starts with prefix. */
    private void await(String prefix) {
        // A line counts if it merely starts with prefix, so await("pay") also matches onPayFailed
        // or onPayCancelled, not only success.
        until(() -> heard.stream().anyMatch(line -> line.startsWith(prefix)));
    }

    /** The SDK screen the game was asked to start, started as Android would. */
    private LaunchActivity nextScreen() {
        // Peeking leaves the intent in place. getNextStartedActivity then consumes it, so each
        // call starts one pending launch.
        until(() -> shadowOf(game).peekNextStartedActivity() != null);
        LaunchActivity screen = Robolectric.buildActivity(LaunchActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The 500 ms of looper time lets the new page's posted start-up work run before callers
        // touch its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return screen;
    }

    private static int id(String name) {
        // Every SDK view in this file is found by name this way, with resource type id.
        return ResourceIds.getResourceId("id", name);
    }

    private static View view(Object parent, String name) {
        // parent must be an Activity or a View, and anything else fails the cast. Chaining two
        // calls finds a view inside a row, as the SMS button lookup does.
        return parent instanceof Activity ? ((Activity) parent).findViewById(id(name)) : ((View) parent).findViewById(id(name));
    }

    /** Types into the text field of an input row. */
    private static void type(Activity screen, String row, String text) {
        ((TextView) view(view(screen, row), "mumu_sdk_input_edittext")).setText(text);
    }

    private static void tap(Activity screen, String name) {
        // idle() runs the click's work that is already due without moving the clock. Delayed work
        // waits for until.
        view(screen, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees on a window, top to bottom. */
    private static String shown(View view) {
        // A hidden view returns empty, which drops its whole subtree. Texts are gathered in
        // pre-order and joined with a bar. For a visible layout holding TextView A and a group
        // with B and C, the result is A | B | C. Newlines become spaces, so each text stays on one
        // line.
        if (!view.isShown()) {
            return "";
        }
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = shown(((ViewGroup) view).getChildAt(i));
            if (!child.isEmpty()) {
                texts.add(child);
            }
        }
        return String.join(" | ", texts);
    }
}
