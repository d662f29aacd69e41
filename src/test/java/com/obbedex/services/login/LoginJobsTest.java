/*
 * Runs the SDK's login and account jobs end to end against the account server. These cover SMS and
 * password login, saved-token login, sign-up, password reset and setting, WeChat QR login and
 * binding, a second check on a web page, the shared login store and account switching. Tests start
 * the login screen through SdkTestSupport, or build a screen of launch type 3 and put a page into
 * it with show. They then type into and click the current page, and wait either for the login
 * result the game receives (0 on success, 1 when closed) or for the server's stored state to
 * change.
 */
package com.obbedex.services.login;

import static com.obbedex.services.external.SdkTestSupport.click;
import static com.obbedex.services.external.SdkTestSupport.page;
import static com.obbedex.services.external.SdkTestSupport.type;
import static com.obbedex.services.external.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.activity.ActivityProxyRegistry;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.LaunchDispatcher;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.SdkTestSupport;
import com.obbedex.services.external.hex.AccountManager;
import com.obbedex.services.external.hex.ShareLoginManager;
import com.obbedex.services.external.hex.SwitchAccountFragment;
import com.obbedex.services.external.hex.UserInfo2;
import com.obbedex.services.server.AccountServer;
import com.obbedex.store.login.LoginStoreProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private static final String MOBILE = "13800000001";
    private SdkTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        sdk.init();
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    private void await(Callable<Boolean> condition) throws Exception {
        SdkTestSupport.await(condition);
    }

    /** The account login page (LoginFragment), reached by "other ways" on the SMS login page. */
    private LaunchActivity accountLoginPage() throws Exception {
        // The SMS page comes first. The login option leads to the account page, whose protocol box
        // must be ticked before any login there.
        LaunchActivity screen = sdk.startLogin();
        click(screen, "mumu_sdk_login_option");
        ((CompoundButton) view(page(screen), "mumu_sdk_protocol_check_box")).setChecked(true);
        return screen;
    }

    /** An SDK screen of launch type 3 without a page, showing the given one as its caller would. */
    private LaunchActivity show(Fragment fragment) throws Exception {
        // Launch type 3 with no extras gives a screen with no page of its own; the fragment is
        // then shown through the proxy registered for that activity.
        LaunchDispatcher.launchWithTypeAndExtras(sdk.game, 3, null);
        LaunchActivity screen = Robolectric.buildActivity(LaunchActivity.class, sdk.startedScreen()).setup().get();
        ActivityProxyRegistry.getInstance().findByActivity(screen).showFragment(fragment, screen);
        page(screen);
        return screen;
    }

    /** Waits until the screen shows the page that holds the named view, and returns that page. */
    private View awaitPage(LaunchActivity screen, String id) throws Exception {
        // Page swaps happen later on the looper, so a page is recognised by a view only it holds.
        await(() -> page(screen).findViewById(ResourceIds.getResourceId("id", id)) != null);
        return page(screen);
    }

    private void awaitQrcode(LaunchActivity screen) throws Exception {
        // The WeChat QR image has no drawable until the QR code has arrived.
        await(() -> ((ImageView) view(screen, "mumu_sdk_wechat_qrcode_view")).getDrawable() != null);
    }

    private Fragment wechatPage(int from, String verifyType) {
        Bundle args = new Bundle();
        // The from value picks the WeChat page's job. The tests use 2 to bind WeChat to the
        // signed-in user, and 3 with verify_type psw_change to verify before a password change.
        args.putInt("from", from);
        args.putString("verify_type", verifyType);
        Fragment fragment = new WechatLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Test
    public void firstLoginBySmsCode() throws Exception {
        LaunchActivity screen = sdk.startLogin();
        String code = sdk.sendCode(screen, MOBILE, "mumu_sdk_edittext_layout_1", "mumu_sdk_edittext_layout_2");
        // The page hides its error tip when the send's answer arrives, so that answer comes first.
        await(() -> "验证码已发送".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Enters a code certain to be wrong, 111111 when the real code is 000000 and 000000
        // otherwise; the page then shows the wrong-code tip and no login happens.
        type(screen, "mumu_sdk_edittext_layout_2", "000000".equals(code) ? "111111" : "000000");
        click(screen, "mumu_sdk_input_button");
        await(() -> "验证码错误".equals(((TextView) view(screen, "mumu_sdk_error_tip")).getText().toString()));
        type(screen, "mumu_sdk_edittext_layout_2", code);
        click(screen, "mumu_sdk_input_button");
        // The right code logs in with code 0. The reported uid is AccountManager's current user,
        // whose mobile is MOBILE.
        MuMuLoginInfo info = sdk.awaitLogin();
        assertEquals(0, info.getCode());
        assertEquals(String.valueOf(AccountManager.getCurrentUser().getUid()), info.getUid());
        assertEquals(MOBILE, AccountManager.getCurrentUser().getMobile());
    }

    @Test
    public void passwordLogin() throws Exception {
        int uid = sdk.server.addAccount(MOBILE, "secret123");
        LaunchActivity screen = accountLoginPage();
        // Subtitle 2 switches the account page to password login.
        view(screen, "mumu_sdk_subtitle_2").performClick();
        type(screen, "mumu_sdk_edittext_layout_1", MOBILE);
        type(screen, "mumu_sdk_edittext_layout_2", "secret123");
        click(screen, "mumu_sdk_input_button");
        MuMuLoginInfo info = sdk.awaitLogin();
        assertEquals(0, info.getCode());
        assertEquals(String.valueOf(uid), info.getUid());
    }

    @Test
    public void nextLoginUsesTheSavedToken() throws Exception {
        String uid = sdk.smsLogin(MOBILE).getUid();
        // After the restart the login starts with nothing typed. loginInfo is cleared so the
        // result checked is this login's and not the first one's.
        sdk.restart();
        sdk.loginInfo = null;
        sdk.startLogin();
        MuMuLoginInfo info = sdk.awaitLogin();
        assertEquals(0, info.getCode());
        assertEquals(uid, info.getUid());
        // One token login and one SMS login in all, so the restart logged in with the saved token
        // and needed no new code.
        assertEquals(1, sdk.server.received(AccountServer.LOGIN_TOKEN));
        assertEquals(1, sdk.server.received(AccountServer.LOGIN_SMS));
    }

    @Test
    public void closingTheLoginPageCancels() throws Exception {
        LaunchActivity screen = sdk.startLogin();
        click(screen, "mumu_sdk_close_btn");
        // Closing the page reports code 1.
        assertEquals(1, sdk.awaitLogin().getCode());
    }

    @Test
    public void quickSignUpSkipsBindingAndShowsTheId() throws Exception {
        LaunchActivity screen = accountLoginPage();
        // Quick sign-up takes a password typed twice. Its own sign option skips the bind page that
        // follows, and the ID page that comes next shows 你的ID： followed by the new uid.
        click(screen, "mumu_sdk_sign_option");
        type(page(screen), "mumu_sdk_edittext_layout_1", "secret123");
        type(page(screen), "mumu_sdk_edittext_layout_2", "secret123");
        click(screen, "mumu_sdk_input_button");
        click(awaitPage(screen, "mumu_sdk_layout_back"), "mumu_sdk_sign_option");
        View idPage = awaitPage(screen, "mumu_sdk_copy_view");
        String shown = ((TextView) view(idPage, "mumu_sdk_user_id")).getText().toString();
        click(idPage, "mumu_sdk_input_button");
        MuMuLoginInfo info = sdk.awaitLogin();
        assertEquals(0, info.getCode());
        assertEquals("你的ID：" + info.getUid(), shown);
    }

    @Test
    public void idRegisterBindsThePhoneAndShowsTheId() throws Exception {
        LaunchActivity screen = sdk.startLogin();
        // Option 2 is ID registration: a password and the protocol box, then a bind page where the
        // phone is bound by SMS code.
        click(screen, "mumu_sdk_login_option2");
        type(page(screen), "mumu_sdk_edittext_layout_2", "secret123");
        ((CompoundButton) view(page(screen), "mumu_sdk_protocol_check_box")).setChecked(true);
        click(page(screen), "mumu_sdk_input_button");
        View bindPage = awaitPage(screen, "mumu_sdk_login_input_layout");
        type(bindPage, "mumu_sdk_edittext_layout_2", sdk.sendCode(bindPage, MOBILE, "mumu_sdk_edittext_layout_1", "mumu_sdk_edittext_layout_2"));
        click(bindPage, "mumu_sdk_input_button");
        View idPage = awaitPage(screen, "mumu_sdk_user_id_shadow");
        String shown = ((TextView) view(idPage, "mumu_sdk_user_id")).getText().toString();
        click(idPage, "mumu_sdk_input_button");
        MuMuLoginInfo info = sdk.awaitLogin();
        assertEquals(0, info.getCode());
        assertEquals(shown, info.getUid());
        // The uid shown on the ID page is the one that logs in, and the login info reports the
        // mobile as bound.
        assertTrue(info.isBindMobile());
    }

    @Test
    public void idRegisterIsSentByTheKeyboardsDoneKey() throws Exception {
        LaunchActivity screen = sdk.startLogin();
        click(screen, "mumu_sdk_login_option2");
        type(page(screen), "mumu_sdk_edittext_layout_2", "secret123");
        ((CompoundButton) view(page(screen), "mumu_sdk_protocol_check_box")).setChecked(true);
        ((TextView) view(view(page(screen), "mumu_sdk_edittext_layout_2"), "mumu_sdk_input_edittext")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The Done key on the password field sends the registration just as the button does, so
        // the bind page appears.
        awaitPage(screen, "mumu_sdk_login_input_layout");
    }

    @Test
    public void forgottenPasswordIsResetByMobile() throws Exception {
        int uid = sdk.server.addAccount(MOBILE, "oldpass1");
        LaunchActivity screen = accountLoginPage();
        // Sign option 2 opens the reset page: an SMS code to MOBILE, then the new password in
        // field 3.
        click(screen, "mumu_sdk_sign_option_2");
        View resetPage = page(screen);
        String code = sdk.sendCode(resetPage, MOBILE, "mumu_sdk_edittext_layout_1", "mumu_sdk_edittext_layout_2");
        type(resetPage, "mumu_sdk_edittext_layout_2", code);
        type(resetPage, "mumu_sdk_edittext_layout_3", "newpass1");
        click(resetPage, "mumu_sdk_input_button");
        await(() -> "newpass1".equals(sdk.server.password(uid)));
    }

    @Test
    public void signedInUserSetsAPasswordBySms() throws Exception {
        int uid = Integer.parseInt(sdk.smsLogin(MOBILE).getUid());
        Bundle extras = new Bundle();
        // Using set_psw as the launch action opens the set-password page for the signed-in user.
        extras.putString("launch_action", "set_psw");
        LaunchDispatcher.launchWithTypeAndExtras(sdk.game, 3, extras);
        LaunchActivity screen = Robolectric.buildActivity(LaunchActivity.class, sdk.startedScreen()).setup().get();
        View setPage = page(screen);
        click(view(setPage, "mumu_sdk_edittext_layout_2"), "mumu_sdk_input_sms_btn");
        await(() -> sdk.server.smsCode(MOBILE) != null);
        type(setPage, "mumu_sdk_edittext_layout_2", sdk.server.smsCode(MOBILE));
        type(setPage, "mumu_sdk_edittext_layout_3", "mypass12");
        click(setPage, "mumu_sdk_input_button");
        // Both the server's password and the local user's set-password flag must change.
        await(() -> "mypass12".equals(sdk.server.password(uid)) && AccountManager.getCurrentUser().isSetPsw());
    }

    @Test
    public void wechatQrcodeLogin() throws Exception {
        // An account with no password, bound to WeChat id wx-1; scanning the QR code as wx-1 logs
        // into that account.
        int uid = sdk.server.addAccount(MOBILE, null);
        sdk.server.bindWechat(uid, "wx-1");
        LaunchActivity screen = accountLoginPage();
        click(screen, "mumu_sdk_subtitle_3");
        awaitQrcode(screen);
        sdk.server.scanQrcode("wx-1");
        MuMuLoginInfo info = sdk.awaitLogin();
        assertEquals(0, info.getCode());
        assertEquals(String.valueOf(uid), info.getUid());
    }

    @Test
    public void wechatQrcodeBindsWechatToTheSignedInUser() throws Exception {
        sdk.smsLogin(MOBILE);
        LaunchActivity screen = show(wechatPage(2, null));
        awaitQrcode(screen);
        // wx-2 is bound to no account yet, so scanning it binds it to the user who logged in by
        // SMS.
        sdk.server.scanQrcode("wx-2");
        await(() -> AccountManager.getCurrentUser().isBindWechat());
    }

    @Test
    public void wechatQrcodeVerifiesBeforeAPasswordChange() throws Exception {
        int uid = Integer.parseInt(sdk.smsLogin(MOBILE).getUid());
        sdk.server.bindWechat(uid, "wx-3");
        LaunchActivity screen = show(wechatPage(3, "psw_change"));
        awaitQrcode(screen);
        // Scanning as the bound wx-3 passes the check, and the page that follows takes the new
        // password typed twice.
        sdk.server.scanQrcode("wx-3");
        View changePage = awaitPage(screen, "mumu_sdk_edittext_layout_1");
        type(changePage, "mumu_sdk_edittext_layout_1", "wxpass12");
        type(changePage, "mumu_sdk_edittext_layout_2", "wxpass12");
        click(changePage, "mumu_sdk_input_button");
        await(() -> "wxpass12".equals(sdk.server.password(uid)));
    }

    @Test
    public void secondVerificationOnItsWebPage() throws Exception {
        // The SMS login for this mobile is made to need a second check on a web page, opened in
        // another activity.
        sdk.server.requireSecondVerification(MOBILE);
        LaunchActivity screen = sdk.startLogin();
        type(screen, "mumu_sdk_edittext_layout_2", sdk.sendCode(screen, MOBILE, "mumu_sdk_edittext_layout_1", "mumu_sdk_edittext_layout_2"));
        click(screen, "mumu_sdk_input_button");
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity takes the intent off Robolectric's queue, so the first
                // one found is kept across polls instead of being lost on the next call.
                started[0] = started[0] != null ? started[0] : shadowOf(screen).getNextStartedActivity();
                return started[0] != null;
            }
        });
        MultiLaunchActivity verify = Robolectric.buildActivity(MultiLaunchActivity.class, started[0]).setup().get();
        WebView web = view(page(verify), "mumu_sdk_webverify_webview");
        String url = shadowOf(web).getLastLoadedUrl();
        // The web view must have loaded the server's verify page with a ticket query.
        assertTrue(url, url.startsWith(sdk.server.url() + AccountServer.VERIFY_PAGE + "?ticket="));
        // what the page's script does: confirm with its ticket, hand the answer to the SDK's bridge
        HttpURLConnection confirm = (HttpURLConnection) new URL(sdk.server.url() + AccountServer.VERIFY_CONFIRM).openConnection();
        confirm.setDoOutput(true);
        confirm.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = confirm.getOutputStream();
        // 7 is the length of ticket=, so the substring is the ticket's value: for …?ticket=abc it
        // posts ticket=abc.
        out.write(("ticket=" + url.substring(url.indexOf("ticket=") + 7)).getBytes("UTF-8"));
        out.close();
        // The \A delimiter makes Scanner return the whole response body as one token.
        String answer = new Scanner(confirm.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // JsPromptResult is built by reflection around a proxy of its hidden receiver interface,
        // and the proxy's calls do nothing.
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        JsPromptResult result = (JsPromptResult) JsPromptResult.class.getConstructor(receiver).newInstance(
                Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null));
        // Hands the SDK's prompt bridge the JSON message the page's script would send: method
        // onVerify, with the server's answer as arg1.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, url,
                new JSONObject().put("method", "onVerify").put("arg1", answer).toString(), "", result);
        MuMuLoginInfo info = sdk.awaitLogin();
        assertEquals(0, info.getCode());
        assertEquals(MOBILE, AccountManager.getCurrentUser().getMobile());
    }

    @Test
    public void sharedStoreListsTheLoginsOfOtherApps() throws Exception {
        // Registers the login store provider, so the save through ShareLoginManager and the login
        // page's read both reach it.
        Robolectric.setupContentProvider(LoginStoreProvider.class, LoginStoreProvider.AUTHORITY);
        int uid = sdk.server.addAccount(MOBILE, null);
        UserInfo2 other = new UserInfo2(); // logged in by another game on this device
        other.setUid(uid);
        other.setMobile(MOBILE);
        other.setLogin(true);
        other.setPlatformToken(sdk.server.platformToken(uid));
        // A login saved as if by another app, with a valid platform token. The login page lists it
        // as the mobile followed by two spaces and >.
        ShareLoginManager.instance.saveLogin(other);
        LaunchActivity screen = sdk.startLogin();
        ListView list = view(page(screen), "mumu_sdk_share_login_list");
        assertEquals(MOBILE + "  >", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // Tapping the listed login signs in as that account.
        shadowOf(list).performItemClick(0);
        MuMuLoginInfo info = sdk.awaitLogin();
        assertEquals(0, info.getCode());
        assertEquals(String.valueOf(uid), info.getUid());
    }

    @Test
    public void switchAccountLogsInTheChosenOne() throws Exception {
        String first = sdk.smsLogin(MOBILE).getUid();
        sdk.smsLogin("13800000002");
        sdk.loginInfo = null;
        LaunchActivity screen = show(new SwitchAccountFragment());
        AdapterView<?> list = view(page(screen), "mumu_sdk_uc_message_list");
        // Two SMS logins leave two saved users. The first user's row is found by comparing that
        // user with the first entry of getAllUsers, on the premise that the list follows the same
        // order.
        int position = AccountManager.getInstance().getAllUsers().get(0).getUid() == Integer.parseInt(first) ? 0 : 1;
        shadowOf(list).performItemClick(position);
        MuMuLoginInfo info = sdk.awaitLogin();
        assertEquals(103, info.getSource());
        assertEquals(first, info.getUid());
    }
}
