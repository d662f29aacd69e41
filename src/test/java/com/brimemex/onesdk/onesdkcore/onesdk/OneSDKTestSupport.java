/*
 * Helpers and fakes that the OneSDK tests share. Tests call start, then init, then login, all
 * through the real OneSDK API. ShadowMuMuApi replaces the account SDK and keeps in static fields
 * what each call received, and start resets that state along with the 2 s throttle, so nothing
 * carries over from the previous test. Recorder turns every game callback into a line, and await
 * and idleUntil pump the main looper until the expected line or state shows up, giving up after
 * about 5 s.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.brimemex.fatigue.FatigueTestSupport;
import com.brimemex.fatigue.util.SdkInfoReader;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKCore2;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.server.OneSDKServer;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shared by the OneSDK tests. They run with {@code @Config(shadows = ShadowMuMuApi.class,
 * instrumentedPackages = "com.obbedex.services.external", qualifiers = "square")}: the account/pay
 * SDK's init (which needs its own server) succeeds, and its login, pay and quit screens hand their
 * callbacks to the test, which answers as the screen would; the hub in between is the real one. On
 * a square screen OneSDK has no splash image, so init does not wait for the 3 s splash timer.
 */
public final class OneSDKTestSupport {

    /**
     * Only static helpers; there are no instances.
     */
    private OneSDKTestSupport() {
    }

    /**
     * The fields are static so that tests can read and answer the captured callbacks without the
     * shadow instance. A field stays null until the hub makes the matching call.
     */
    @Implements(MuMuApi.class)
    public static class ShadowMuMuApi {
        /**
         * Read by init, and cleared by reset inside start, so tests set it after start.
         */
        public static boolean initFails;
        public static int splashes;
        public static MuMuLoginCallback login;
        public static MuMuPayCallback pay;
        public static String[] payArgs;
        public static MuMuQuitCallback quit;
        public static final List<String> events = new ArrayList<>();

        static void reset() {
            initFails = false;
            splashes = 0;
            login = null;
            pay = null;
            payArgs = null;
            quit = null;
            events.clear();
        }

        @Implementation
        protected void init(Activity activity, MuMuInitCallback callback) {
            if (initFails) {
                callback.onFailed();
            } else {
                callback.onSuccess();
            }
        }

        @Implementation
        protected void splash(Activity activity) {
            splashes++;
        }

        @Implementation
        protected void login(Activity activity, MuMuLoginCallback callback) {
            login = callback;
        }

        @Implementation
        protected void pay(Activity activity, String appOrderId, String productId, String productName, String price,
                           String callbackUrl, String customData, String serverId, String roleId, MuMuPayCallback callback) {
            // Indices 0 to 7 hold the order id, product id, product name, price, callback URL,
            // custom data, server id and role id. OneSDKPayTest relies on this order.
            payArgs = new String[]{appOrderId, productId, productName, price, callbackUrl, customData, serverId, roleId};
            pay = callback;
        }

        @Implementation
        protected void quit(Activity activity, MuMuQuitCallback callback) {
            quit = callback;
        }

        @Implementation
        protected void uploadGameEvent(Activity activity, MuMuGameEventType type, String accountId, String roleId,
                                       long roleLevel, String roleName, String serverId, String serverName,
                                       String guildName, long vipLevel, long createTime, long onlineTime) {
            // The line format is type, accountId, roleId, roleLevel, serverId and vipLevel. Role
            // name, server name, guild and times are left out.
            events.add(type + " " + accountId + " " + roleId + " " + roleLevel + " " + serverId + " " + vipLevel);
        }
    }

    /** Records every game callback as a line, e.g. "loginSucceed 100001 <token>" or "payFailed O1 msg". */
    public static class Recorder implements IOneSDKAPICallback.IInitCallback, IOneSDKAPICallback.ILoginCallback,
            IOneSDKAPICallback.ILogoutCallback, IOneSDKAPICallback.IPayCallback, IOneSDKAPICallback.ICompleteCallback,
            IOneSDKAPICallback.IExitCallback {
        /**
         * await iterates over a snapshot, so a callback that adds a line during the scan cannot
         * break the loop.
         */
        public final List<String> lines = new CopyOnWriteArrayList<>();

        /**
         * Each callback adds one line starting with its event name, so a prefix such as "login"
         * matches loginSucceed, loginFailed and loginCancelled alike.
         */
        public void onInitSucceed() { lines.add("initSucceed"); }
        public void onInitFailed(String msg) { lines.add("initFailed " + msg); }
        public void onLoginSucceed(String userId, String token) { lines.add("loginSucceed " + userId + " " + token); }
        public void onLoginFailed(String msg) { lines.add("loginFailed " + msg); }
        public void onLoginCancelled() { lines.add("loginCancelled"); }
        public void onLogoutSucceed() { lines.add("logoutSucceed"); }
        public void onLogoutFailed(String msg) { lines.add("logoutFailed " + msg); }
        public void onPaySucceed(String orderId) { lines.add("paySucceed " + orderId); }
        public void onPayFailed(String orderId, String msg) { lines.add("payFailed " + orderId + " " + msg); }
        public void onPayCancelled(String orderId) { lines.add("payCancelled " + orderId); }
        public void onPayUnkown(String orderId, String msg) { lines.add("payUnknown " + orderId + " " + msg); }
        public void onComplete() { lines.add("complete"); }
        public void onChannelHasExitView() { lines.add("channelExitView"); }
        public void onGameHasExitView() { lines.add("gameExitView"); }

        /** Runs the main looper (Volley delivers there) until a line starts with prefix; null after 5 s. */
        public String await(final String prefix) throws InterruptedException {
            // The one-element array carries the match out of the anonymous class. It stays null if
            // nothing matches within the time limit.
            final String[] found = new String[1];
            idleUntil(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    for (String line : lines) {
                        // Returns the earliest matching line. Older lines match too, so tests
                        // clear lines before reusing a prefix.
                        if (line.startsWith(prefix)) {
                            found[0] = line;
                            return true;
                        }
                    }
                    return false;
                }
            });
            return found[0];
        }
    }

    /** Runs the main looper until done holds, for at most 5 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 250 rounds with a 20 ms sleep give about 5 s. On timeout the method returns silently and
        // leaves the failure to the caller's assertion.
        for (int i = 0; i < 250; i++) {
            // Idling first runs any work already posted before done is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    public static OneSDKAPI api() {
        return OneSDKManagerAPI.INSTANCE.getOneSDKAPI();
    }

    public static String appKey() {
        // The app key is read from the application's SDK info. server() builds its server with
        // this same key, so the requests' signatures match.
        return SdkInfoReader.getAppKey(RuntimeEnvironment.getApplication());
    }

    /**
     * Points oneSdk.coreDomain at the given servers, goes online, clears the 2 s throttle the last
     * test left and resets the account SDK's recorded calls; returns a new game activity.
     */
    public static Activity start(String... coreDomains) throws Exception {
        // The domains are used in the given order, which is what the failover test relies on.
        FatigueTestSupport.pointDomains(RuntimeEnvironment.getApplication(), "coreDomain", coreDomains);
        FatigueTestSupport.setOnline(RuntimeEnvironment.getApplication(), true);
        clearThrottle();
        // Without the reset, callbacks and events captured in an earlier test would leak into this
        // one.
        ShadowMuMuApi.reset();
        // setup drives the activity through create, start and resume, so OneSDK gets a resumed
        // activity.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Forgets when init, login, pay and logout last passed, as if 2 s had gone by. */
    public static void clearThrottle() throws Exception {
        // Reaches the private map by its field name. If that field is renamed, this throws
        // NoSuchFieldException and every start fails.
        Field times = OneSDKCore2.class.getDeclaredField("operationTimes");
        times.setAccessible(true);
        ((Map<?, ?>) times.get(OneSDKCore2.getInstance())).clear();
    }

    /** Clicks the button labelled text in a shown dialog. */
    public static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that merely contains the label, ignoring case, so the
        // loop clicks only buttons whose text equals it exactly.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
                view.performClick();
            }
        }
        // Idling runs whatever the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** onesdkInit with the preset app id and key, waiting for onInitSucceed. */
    public static Recorder init(Activity activity) throws InterruptedException {
        Recorder recorder = new Recorder();
        api().onesdkInit(activity, 4001, appKey(), recorder, recorder, recorder);
        // The "init" prefix matches both success and failure, so callers check the line
        // themselves.
        recorder.await("init");
        return recorder;
    }

    /** Logs in through the hub as the account SDK's user channelUid; returns the game's login line. */
    public static String login(Recorder recorder, String channelUid) throws InterruptedException {
        api().onesdkLogin();
        // The idle lets the hub's call to the account SDK's login run, which sets
        // ShadowMuMuApi.login. Without it, the next line would find a null callback.
        shadowOf(Looper.getMainLooper()).idle();
        // Code 0 is a successful account-SDK login.
        ShadowMuMuApi.login.onEvent(loginInfo(0, channelUid));
        return recorder.await("login");
    }

    public static MuMuLoginInfo loginInfo(int code, String uid) {
        MuMuLoginInfo info = new MuMuLoginInfo();
        info.setCode(code);
        info.setUid(uid);
        // The game token is derived from the uid. A null uid gives "game-token-null".
        info.setGameUserToken("game-token-" + uid);
        return info;
    }

    /** Role r1 "勇者" at level lv, vip 2, on zone 3. */
    public static OneSDKUserInfo role(String lv) {
        OneSDKUserInfo role = new OneSDKUserInfo();
        role.setRoleId("r1");
        role.setRoleName("勇者");
        role.setLv(lv);
        role.setVip("2");
        role.setZoneId(3);
        return role;
    }

    public static OneSDKServer server() throws Exception {
        // Uses the app's own key, so the server accepts signed requests. OneSDKLoginTest builds
        // one with another key to see requests refused.
        return new OneSDKServer(appKey());
    }
}
