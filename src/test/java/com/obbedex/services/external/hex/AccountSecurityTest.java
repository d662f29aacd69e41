/*
 * Checks the account-security jobs of the user center against the account server. Each test signs
 * in and opens a page, either directly by launch action through openUserCenter or through the
 * settings menu. It then fills the page's fields and waits until the server, and in places
 * AccountManager, hold the new phone, password, pay password or WeChat state. SMS codes are read
 * back from the server after the page's send button is pressed. The shared await drives the main
 * looper, since answers come from worker threads.
 */
package com.obbedex.services.external.hex;

import static com.obbedex.services.external.SdkTestSupport.click;
import static com.obbedex.services.external.SdkTestSupport.page;
import static com.obbedex.services.external.SdkTestSupport.type;
import static com.obbedex.services.external.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    /**
     * MOBILE is the phone the user signs in with; NEW_MOBILE is the phone that gets bound, or
     * changed to.
     */
    private static final String MOBILE = "13800000031";
    private static final String NEW_MOBILE = "13800000032";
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

    private static void await(Callable<Boolean> condition) throws Exception {
        SdkTestSupport.await(condition);
    }

    /** The account and security page, reached from the user center's settings menu. */
    private LaunchActivity accountSecurity() throws Exception {
        LaunchActivity screen = sdk.openUserCenter("user_center");
        SdkTestSupport.settle();
        click(screen, "mumu_sdk_menu_icon");
        // Row 1 of the settings menu opens account and security. In its own list the tests use row
        // 0 to bind a phone, row 1 for WeChat and row 3 for the pay password.
        clickRow(screen, 1);
        return screen;
    }

    private static void clickRow(LaunchActivity screen, int row) {
        AdapterView<?> rows = view(page(screen), "mumu_sdk_uc_message_list");
        // performItemClick is given the row's view, position and item id, all taken from the list
        // and its adapter, so the list's listener gets what a tap would give.
        rows.performItemClick(rows.getChildAt(row), row, rows.getAdapter().getItemId(row));
    }

    /** Sends the SMS code from the send button of the page's row and returns it. */
    private String code(View page, String row, final String mobile) throws Exception {
        // The send button sits inside the row's input layout, and the code is read from the server
        // once it has recorded one for this mobile.
        click(view(page, row), "mumu_sdk_input_sms_btn");
        await(() -> sdk.server.smsCode(mobile) != null);
        return sdk.server.smsCode(mobile);
    }

    @Test
    public void phoneIsBoundAfterThePasswordCheck() throws Exception {
        // Signs in with no mobile, so the bind row leads first to a password check and then to the
        // bind page.
        final int uid = sdk.signIn(null, "secret1");
        LaunchActivity screen = accountSecurity();
        clickRow(screen, 0);
        type(page(screen), "mumu_sdk_edittext_layout_2", "secret1");
        click(page(screen), "mumu_sdk_input_button");
        // the bind page follows, its button labelled bind
        await(() -> ((TextView) view(page(screen), "mumu_sdk_input_button")).getText().toString().equals("绑定"));
        View bindPage = page(screen);
        type(bindPage, "mumu_sdk_edittext_layout_1", NEW_MOBILE);
        type(bindPage, "mumu_sdk_edittext_layout_2", code(bindPage, "mumu_sdk_edittext_layout_2", NEW_MOBILE));
        click(bindPage, "mumu_sdk_input_button");
        // Both the server and the local current user must show the new mobile.
        await(() -> NEW_MOBILE.equals(sdk.server.mobile(uid)) && NEW_MOBILE.equals(AccountManager.getCurrentUser().getMobile()));
    }

    /** The change-phone screen once the SMS code to the old number has opened its second step. */
    private LaunchActivity changePhoneStepTwo() throws Exception {
        LaunchActivity screen = sdk.openUserCenter("change_mobile");
        // Step one sends a code to the old MOBILE. Entering that code and confirming opens step
        // two, which is recognised by its new-number field.
        click(page(screen), "mumu_sdk_uc_change_phone_captcha_bt");
        await(() -> sdk.server.smsCode(MOBILE) != null);
        ((TextView) view(screen, "mumu_sdk_uc_change_phone_captcha")).setText(sdk.server.smsCode(MOBILE));
        click(screen, "mumu_sdk_input_button");
        await(() -> page(screen).findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_change_phone_new_number")) != null);
        return screen;
    }

    @Test
    public void phoneIsChangedInTwoStepsAndAWrongCodeRefused() throws Exception {
        final int uid = sdk.signIn(MOBILE, "secret1");
        LaunchActivity screen = changePhoneStepTwo();
        View step2 = page(screen);
        ((TextView) view(step2, "mumu_sdk_uc_change_phone_new_number")).setText(NEW_MOBILE);
        int toasts = ShadowToast.shownToastCount();
        click(step2, "mumu_sdk_uc_change_phone_new_captcha_bt");
        // The toast count is taken before sending, so a rise marks the send's answer. Waiting for
        // it keeps that toast from being mistaken for the refusal that follows.
        await(() -> ShadowToast.shownToastCount() > toasts); // the send's answer, which comes before the refusal's
        // The real code for the new number. The next line enters a code certain to differ from it:
        // 111111 if the real one is 000000, otherwise 000000.
        String code = sdk.server.smsCode(NEW_MOBILE);
        ((TextView) view(step2, "mumu_sdk_uc_change_phone_new_captcha")).setText(code.equals("000000") ? "111111" : "000000");
        click(step2, "mumu_sdk_uc_change_phone_change");
        await(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The refused code leaves the server's mobile unchanged.
        assertEquals(MOBILE, sdk.server.mobile(uid));
        ((TextView) view(step2, "mumu_sdk_uc_change_phone_new_captcha")).setText(code);
        click(step2, "mumu_sdk_uc_change_phone_change");
        // With the right code, the server holds NEW_MOBILE and the screen closes.
        await(() -> NEW_MOBILE.equals(sdk.server.mobile(uid)) && SdkTestSupport.closes(screen));
    }

    @Test
    public void captchaCountdownGoesOnWhileTheSecondStepIsOpen() throws Exception {
        sdk.signIn(MOBILE, "secret1");
        LaunchActivity screen = changePhoneStepTwo();
        // One second of looper time lets step one's page finish sliding out before going back to
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first step's page has slid out
        screen.onBackPressed();
        // Two minutes later the send button on step one is enabled, so its countdown kept running
        // while step two was shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(view(page(screen), "mumu_sdk_uc_change_phone_captcha_bt").isEnabled());
    }

    @Test
    public void wechatIsUnboundAfterConfirming() throws Exception {
        int uid = sdk.signIn(MOBILE, "secret1");
        sdk.server.bindWechat(uid, "wx-31");
        LaunchActivity screen = accountSecurity();
        clickRow(screen, 1);
        // Pending fragment transactions are run so the dialog tagged ConfirmDialog can be found at
        // once.
        screen.getSupportFragmentManager().executePendingTransactions();
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ConfirmDialog");
        // Button 2 of the dialog confirms the unbind.
        click(confirm.getView(), "mumu_sdk_input_button_2");
        await(() -> sdk.server.wechat(uid) == null);
        // The WeChat row's tip then shows the unbound text.
        await(() -> "未绑定".equals(((TextView) view(((AdapterView<?>) view(page(screen), "mumu_sdk_uc_message_list"))
                .getChildAt(1), "mumu_sdk_menu_tip")).getText().toString()));
    }

    @Test
    public void passwordIsChangedWithTheOldOne() throws Exception {
        int uid = sdk.signIn(MOBILE, "secret1");
        // The change_psw action opens the password page directly, and the old password entered
        // must match the one used to sign in.
        LaunchActivity screen = sdk.openUserCenter("change_psw");
        ((TextView) view(screen, "mumu_sdk_uc_modify_pw_old")).setText("secret1");
        ((TextView) view(screen, "mumu_sdk_uc_modify_pw_new")).setText("secret2");
        click(screen, "mumu_sdk_modify_password_button");
        await(() -> "secret2".equals(sdk.server.password(uid)) && SdkTestSupport.closes(screen));
    }

    @Test
    public void payPasswordIsSetBehindTheSmsCheck() throws Exception {
        int uid = sdk.signIn(MOBILE, "secret1");
        LaunchActivity screen = accountSecurity();
        // Row 3 opens an SMS identity check that comes before the pay-password page.
        clickRow(screen, 3);
        View identify = page(screen);
        type(identify, "mumu_sdk_edittext_layout_2", code(identify, "mumu_sdk_edittext_layout_2", MOBILE));
        click(identify, "mumu_sdk_input_button");
        // The identity page is replaced once the code is accepted, and the page that follows takes
        // the pay password twice.
        await(() -> page(screen) != identify);
        View setPage = page(screen);
        type(setPage, "mumu_sdk_edittext_layout_1", "135790");
        type(setPage, "mumu_sdk_edittext_layout_2", "135790");
        click(setPage, "mumu_sdk_input_button");
        await(() -> "135790".equals(sdk.server.payPassword(uid)));
    }
}
