/*
 * Shared harness for the SDK tests. It starts a local AccountServer, points ApiClient.serverUrl at
 * it, and owns a Robolectric game activity that every SDK call uses as its context. SDK requests
 * run on ApiClient's worker threads and post their answers to the main looper, so await polls with
 * real sleeps while idling the looper, and settle drains the workers before a test moves on. stop
 * resets the singletons that would otherwise carry one test's database, activity, anti-addiction
 * and heartbeat state into the next. The remaining helpers drive screens by resource-id name: they
 * build screens from started intents, type into input rows, click with time in between and read
 * SMS codes back from the server.
 */
package com.obbedex.services.external;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obbedex.services.activity.ActivityCollector;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.LaunchDispatcher;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.AccountManager;
import com.obbedex.services.external.hex.ApiCallback;
import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.ChildDefendManager;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.external.hex.InitParams;
import com.obbedex.services.external.hex.PaySdk;
import com.obbedex.services.external.hex.SdkPreferences;
import com.obbedex.services.external.hex.UserSession;
import com.obbedex.services.login.LoginFragment;
import com.obbedex.services.server.AccountServer;
import com.obbedex.services.server.PayServer;
import com.obbedex.services.view.FloatingWindowManager;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/** The account server stand-in, a game activity and waits for the SDK's server answers. */
public final class SdkTestSupport {
    /**
     * Stays up for the whole test. close shuts it only after stop has settled, so requests in
     * flight still reach a live server.
     */
    public final AccountServer server;
    /**
     * Field initialisers run before the constructor body, so the activity exists before the server
     * is started.
     */
    public final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    public SdkTestSupport() throws IOException {
        server = new AccountServer();
        // Set before init so the SDK's first request already goes to the local server; close
        // resets it to null.
        ApiClient.serverUrl = server.url();
    }

    /** Inits the SDK with the manifest's app id and key and waits for all it asks the server. */
    public void init() throws Exception {
        // Only onSuccess sets success. A failed or privacy-only init leaves it false, and await
        // then fails with "timed out" after about 5 seconds.
        final InitResult result = new InitResult();
        MuMuApi.getInstance().init(game, result);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.success;
            }
        });
        settle(); // the upgrade check that follows
    }

    /**
     * Kills the SDK and drops the account store, which holds the ended test's database, and the
     * floating ball, which holds the ended test's game activity.
     */
    public void close() throws Exception {
        stop();
        // Cleared only after stop, so the requests that settle waits for can still use the URL.
        ApiClient.serverUrl = null;
        server.close();
    }

    /** The game starts again: the SDK is killed, the account store read anew and init run again. */
    public void restart() throws Exception {
        stop();
        init();
    }

    private void stop() throws Exception {
        settle();
        // The check skips kill when a test already killed the SDK, as
        // MuMuApiTest.killReleasesTheSdk does.
        if (!MuMuApiImpl.getInstance().isExited()) {
            MuMuApi.getInstance().kill();
        }
        // ActivityCollector keeps a static list, and clearing it drops the ended test's screens.
        ActivityCollector.activities.clear();
        // The static instance is set to null by reflection so that the next getInstance builds
        // AccountManager again, which is what lets restart read the store from disk.
        Field accounts = AccountManager.class.getDeclaredField("instance");
        accounts.setAccessible(true);
        accounts.set(null, null);
        // INSTANCE is replaced by a new FloatingWindowManager rather than set to null.
        Field ball = FloatingWindowManager.class.getDeclaredField("INSTANCE");
        ball.setAccessible(true);
        ball.set(null, new FloatingWindowManager());
        // the anti-addiction check and the heartbeat start anew with the next process
        ChildDefendManager.instance.reset();
        HeartBeatManager.getInstance().setEnabled(true);
    }

    /**
     * Lets the requests in flight end and deliver their answers, so that none reaches the next
     * test: once ApiClient's four workers all run a marker, every earlier request is done.
     */
    public static void settle() throws Exception {
        // Three rounds are run because answers delivered in one round can send further requests,
        // such as the upgrade check after init, and the next round drains those.
        for (int round = 0; round < 3; round++) {
            // Four blocking markers occupy all four workers at once. When started reaches zero
            // every worker has taken a marker, so no task queued before them is still running.
            final CountDownLatch started = new CountDownLatch(4);
            final CountDownLatch done = new CountDownLatch(1);
            for (int i = 0; i < 4; i++) {
                ApiClient.execute(new Runnable() {
                    @Override
                    public void run() {
                        started.countDown();
                        try {
                            done.await();
                        } catch (InterruptedException ignored) {
                        }
                    }
                });
            }
            // The wait is bounded at 5 seconds; a timeout is not reported and the round carries
            // on.
            started.await(5, TimeUnit.SECONDS);
            // Releasing the markers frees the workers, and idle then runs the answers they posted
            // to the main thread.
            done.countDown();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The pay server stand-in over this account stand-in, with the pay SDK's host setting pointed at it (orders signed with the manifest's app key). */
    public PayServer payServer() throws IOException {
        // Must equal the manifest's app key so that orders the SDK signs pass the pay server's
        // check.
        String appKey = "a3b1f8cae0ac1bcf59266e3aa8d38c16";
        PayServer pay = new PayServer(appKey, server);
        InitParams params = new InitParams();
        params.setHost(pay.url());
        params.setAppId("4001");
        params.setAppKey(appKey);
        // The init result is ignored, so a failed pay init shows up only in later calls.
        PaySdk.getInstance().init(game, params, (code, msg, failed) -> { });
        return pay;
    }

    /** Runs the main looper until the condition holds: answers come back from a worker thread. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 10 ms, about 5 seconds of real time, before the final assertion.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            LockSupport.parkNanos(10000000L); // a real wait: Robolectric turns Thread.sleep into clock time
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    /** Whether an SDK screen is closed once its 300 ms exit animation has run. */
    public static boolean closes(Activity screen) {
        // One second of looper time covers the 300 ms animation with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen.isFinishing();
    }

    /** The next SDK screen the game started. */
    public Intent startedScreen() throws Exception {
        // A one-element array keeps the intent across polls. Once it is found it is not replaced,
        // so each call takes exactly one started intent.
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (started[0] == null) {
                    started[0] = shadowOf(game).getNextStartedActivity();
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * An account the stand-in knows (mobile may be null), logged in by password the way the login
     * screen saves a session, as the SDK's current user; returns its uid.
     */
    public int signIn(String mobile, String password) throws Exception {
        // Without a mobile, the uid as a string serves as the login name.
        int uid = server.addAccount(mobile, password);
        final UserSession[] session = new UserSession[1];
        ApiClient.getInstance().passwordLogin(mobile != null ? mobile : String.valueOf(uid), password,
                new ApiCallback<UserSession>(game) {
                    @Override
                    public void onSuccess(UserSession answer) {
                        session[0] = answer;
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session[0] != null;
            }
        });
        // Storing the web URLs and the login session leaves the same state a finished login does,
        // so screens opened afterwards see a signed-in user.
        SdkPreferences.saveWebUrls(session[0]);
        LoginFragment.saveLoginSession(game, mobile, session[0]);
        return uid;
    }

    /** An account of the server, signed in and saved as the current account, as a login leaves it; its uid. */
    public int signIn() throws Exception {
        return signIn("13800000042", "secret42");
    }

    /** An SDK screen of the user center (launch type 3) opened on the given action. */
    public LaunchActivity openUserCenter(String action) throws Exception {
        Bundle extras = new Bundle();
        extras.putString("launch_action", action);
        // This only records an intent; startedScreen then fails with "timed out" if nothing was
        // started.
        LaunchDispatcher.launchWithTypeAndExtras(game, 3, extras);
        return Robolectric.buildActivity(LaunchActivity.class, startedScreen()).setup().get();
    }

    /** Sends what a page's script prompts to the SDK's WebView; returns the answer, null if none. */
    public static String prompt(WebView webView, String message) {
        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                answer[0] = ((JsPromptResult) result).getStringResult();
            }
        });
        // Calls the WebView's chrome client directly, as a page prompt would. The answer stays
        // null unless the client confirms the result before it returns.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, "", result);
        return answer[0];
    }

    /** What the game's login callback got, the last answer first (null before any). */
    public MuMuLoginInfo loginInfo;

    /** The game asks for a login: the login screen it starts, created. */
    public LaunchActivity startLogin() throws Exception {
        MuMuApi.getInstance().login(game, new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
                loginInfo = info;
            }
        });
        LaunchActivity screen = Robolectric.buildActivity(LaunchActivity.class, startedScreen()).setup().get();
        // Idling lets the login page's fragment attach and start before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Waits until the game's login callback got an answer (the screen closes first) and returns it. */
    public MuMuLoginInfo awaitLogin() throws Exception {
        for (int i = 0; i < 500 && loginInfo == null; i++) {
            LockSupport.parkNanos(10000000L);
            // Steps of 100 ms move the screen's exit animation along, which must run before the
            // callback fires.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("no login answer", loginInfo != null);
        return loginInfo;
    }

    /** Sends the SMS code to mobile from the page's phone row and returns it as the stand-in keeps it. */
    public String sendCode(Object page, final String mobile, String phoneRow, String codeRow) throws Exception {
        type(page, phoneRow, mobile);
        // The send-code button sits inside the code row, not the phone row.
        click(view(page, codeRow), "mumu_sdk_input_sms_btn");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.smsCode(mobile) != null;
            }
        });
        return server.smsCode(mobile);
    }

    /** Logs mobile in on the SMS login page that the game's login opens. */
    public MuMuLoginInfo smsLogin(String mobile) throws Exception {
        loginInfo = null;
        LaunchActivity screen = startLogin();
        // The code is read from the server and typed into the second row.
        type(screen, "mumu_sdk_edittext_layout_2", sendCode(screen, mobile, "mumu_sdk_edittext_layout_1", "mumu_sdk_edittext_layout_2"));
        click(screen, "mumu_sdk_input_button");
        return awaitLogin();
    }

    /** The root view of the page (fragment) an SDK screen shows now. */
    public static View page(FragmentActivity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Half a second lets fragment transitions finish; whichever page is current carries the
        // tag mumu_sdk_fragment.
        return screen.getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment").getView();
    }

    /** The view of the named id inside parent (an activity's window when parent is an Activity). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Object parent, String id) {
        int resId = ResourceIds.getResourceId("id", id);
        // parent must be an Activity or a View, or the cast fails. A missing id becomes an
        // AssertionError naming the id instead of a later NullPointerException.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(resId) : ((View) parent).findViewById(resId);
        if (view == null) {
            throw new AssertionError("no view " + id);
        }
        return (T) view;
    }

    /** Types text into the field inside the named input row. */
    public static void type(Object parent, String row, String text) {
        ((TextView) view(view(parent, row), "mumu_sdk_input_edittext")).setText(text);
    }

    /** Clicks the named view, half a second after whatever came before, and lets the main thread run what follows. */
    public static void click(Object parent, String id) {
        // The clock is advanced before the click, so delays and transitions started by the
        // previous step have already run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view(parent, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what init reports. */
    public static class InitResult implements MuMuInitCallback {
        /**
         * The callbacks write these fields and await's polling reads them.
         */
        public boolean success;
        public boolean failed;
        public Boolean privacy;

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onPrivacyResult(boolean agreed) {
            privacy = agreed;
        }

        @Override
        public void onFailed() {
            failed = true;
        }
    }
}
