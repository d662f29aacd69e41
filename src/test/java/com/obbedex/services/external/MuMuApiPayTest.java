/*
 * Drives MuMuApi.pay end to end under Robolectric. setUp signs a user into the account server and
 * opens a pay server. payScreen starts a pay and builds the LaunchActivity it launches, and each
 * test then clicks views of the shown fragment and polls the main looper until prices, result
 * texts or callbacks appear. Every pay code and logout code the game would receive is appended to
 * heard, so tests assert the whole sequence: 3 when the pay is cancelled, 1 when the order is paid
 * and 0 when it fails. tearDown closes both servers after every test.
 */
package com.obbedex.services.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.PayDummyActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.AccountManager;
import com.obbedex.services.external.hex.PayChannel;
import com.obbedex.services.external.hex.PayParams;
import com.obbedex.services.external.hex.PaySdk;
import com.obbedex.services.server.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

/** The pay jobs from MuMuApi.pay, against the account server and the pay server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MuMuApiPayTest {
    private SdkTestSupport sdk;
    private PayServer pay;
    /**
     * The account signed in by setUp; coupons, gift cards, coins and the pay password are added to
     * the server under this uid.
     */
    private int uid;
    /** What the game hears: pay codes and logout codes. */
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        sdk.init();
        // signIn runs after init, and the uid it returns keys the server-side data the tests add.
        uid = sdk.signIn();
        pay = sdk.payServer();
    }

    @After
    public void tearDown() throws Exception {
        // Both are closed after each test, the SDK support first and then the pay server.
        sdk.close();
        pay.close();
    }

    private LaunchActivity payScreen(String productId) throws Exception {
        // Order o1 for 6.00 with the given product id. heard::add is the pay callback, so every
        // result code lands in heard; an empty product id ends in an immediate cancel, as
        // incompleteOrderIsCancelled shows.
        MuMuApi.getInstance().pay(sdk.game, "o1", productId, "60 钻石", "6.00", "https://game.example/notify", "",
                "s1", "r1", heard::add);
        // pay only asks for the SDK screen, so the activity is built here from the intent
        // startedScreen returns and taken through setup so that its fragment exists.
        return Robolectric.buildActivity(LaunchActivity.class, sdk.startedScreen()).setup().get();
    }

    /** The pay page once its pay methods, coupons and Mu币 balance are in. */
    private LaunchActivity payPage() throws Exception {
        LaunchActivity page = payScreen("p1");
        // The total price text stays empty until the page's data has come back from the servers,
        // so a non-empty total marks the page as loaded.
        await(() -> !text(page, "mumu_sdk_total_price").isEmpty());
        SdkTestSupport.settle();
        return page;
    }

    /** A view of the page the pay flow shows now. */
    private static View view(LaunchActivity screen, String id) {
        // Pages are swapped inside the fragment tagged mumu_sdk_fragment, so every lookup goes
        // through whichever fragment holds that tag now. Null comes back while there is no
        // fragment or no view yet, which lets await conditions poll before a page appears.
        Fragment shown = screen.getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
        View root = shown != null ? shown.getView() : null;
        return root != null ? root.findViewById(ResourceIds.getResourceId("id", id)) : null;
    }

    private static String text(LaunchActivity screen, String id) {
        View view = view(screen, id);
        // Anything that is not a TextView, including a missing view, reads as empty text, so
        // comparisons inside await never throw.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** Runs the main looper and its clock until the condition holds: answers come from worker threads. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 300 rounds, each parking this thread 10 ms for worker threads and advancing the
        // main looper clock by 100 ms. A condition therefore gets 300 × 100 ms = 30 s of looper
        // time, and at least 3 s of real time, before it fails.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            LockSupport.parkNanos(10000000L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // One last check after the loop turns a condition that never held into a failure instead
        // of a quiet return.
        assertTrue("timed out", condition.call());
    }

    private static void awaitQrCode(LaunchActivity page) throws Exception {
        // The loaded layout becomes visible only once the order's QR code is in place; the null
        // check covers the time before the QR page exists.
        await(() -> view(page, "mumu_sdk_pay_qrcode_loaded_layout") != null
                && view(page, "mumu_sdk_pay_qrcode_loaded_layout").getVisibility() == View.VISIBLE);
    }

    private List<Object> returnToGame(LaunchActivity page) {
        // The return button ends the pay flow, and the screen must close before heard is handed
        // back, so the list holds every code sent.
        view(page, "mumu_sdk_pay_return_game").performClick();
        assertTrue(SdkTestSupport.closes(page));
        return heard;
    }

    private static String decode(Bitmap qr) throws Exception {
        // Copies the bitmap's ARGB pixels row by row (stride equals width) into the single array
        // that zxing's luminance source takes, then binarizes the image and decodes it as a QR
        // code.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void incompleteOrderIsCancelled() throws Exception {
        // With an empty product id the screen closes without a pay page, and the game hears only
        // 3.
        assertTrue(SdkTestSupport.closes(payScreen("")));
        assertEquals(Collections.<Object>singletonList(3), heard);
    }

    @Test
    public void payAfterLogoutLogsOutAgainAndCancels() throws Exception {
        // The logout happens before paying; the global callback registered next records the logout
        // code that comes during the pay.
        MuMuApi.getInstance().logout(sdk.game);
        MuMuApi.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void onLogout(int code) {
                heard.add("logout " + code);
            }

            @Override
            public void isShowingSdkUI(boolean showing) {
            }
        });
        assertTrue(SdkTestSupport.closes(payScreen("p1")));
        // The pay logs out again first (code 205, through the global callback) and then cancels
        // (3), in that order.
        assertEquals(Arrays.<Object>asList("logout 205", 3), heard);
    }

    @Test
    public void payPageListsThePayMethodsAndTakesTheBestCoupon() throws Exception {
        // Amounts are in hundredths: u1 takes 100 off with a 0 threshold, and u2 takes 300 off
        // with a 500 threshold.
        sdk.server.addCoupon(uid, "u1", "立减1元", 100, 0);
        sdk.server.addCoupon(uid, "u2", "满5减3", 300, 500);
        LaunchActivity page = payPage();
        ViewGroup rows = (ViewGroup) view(page, "mumu_sdk_pay_methods_container");
        List<String> methods = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_methods_name"));
            methods.add(name.getText().toString());
        }
        assertEquals(Arrays.asList("支付宝", "支付宝扫码", "微信扫码", "微信支付"), methods);
        // The second pay-method row is the default selection.
        assertTrue(rows.getChildAt(1).isSelected());
        // The 300 coupon is taken over the 100 one: 6.00 − 3 = 3.00.
        assertEquals("-￥3", text(page, "mumu_sdk_pay_coupon_notify"));
        assertEquals("￥3.00", text(page, "mumu_sdk_total_price"));
    }

    @Test
    public void couponPickedFromTheListChangesThePriceToPay() throws Exception {
        sdk.server.addCoupon(uid, "u1", "立减1元", 100, 0);
        sdk.server.addCoupon(uid, "u2", "满5减3", 300, 500);
        LaunchActivity page = payPage();
        // Opens the coupon picker. Its list has 3 rows for the 2 coupons, so it holds one extra
        // row; the next test clicks it at the top to pay without a coupon.
        view(page, "mumu_sdk_pay_coupon_extra_Layout").performClick();
        await(() -> {
            View list = view(page, "mumu_sdk_uc_coupon_select_list");
            return list != null && ((ListView) list).getCount() == 3;
        });
        ((ListView) view(page, "mumu_sdk_uc_coupon_select_list")).performItemClick(null, 1, 0);
        view(page, "mumu_sdk_coupon_set_btn").performClick();
        await(() -> "￥5.00".equals(text(page, "mumu_sdk_total_price")));
    }

    @Test
    public void noCouponPickedAtTheTopOfTheListPaysTheFullPrice() throws Exception {
        sdk.server.addCoupon(uid, "u2", "满5减3", 300, 500);
        LaunchActivity page = payPage();
        view(page, "mumu_sdk_pay_coupon_extra_Layout").performClick();
        await(() -> {
            View list = view(page, "mumu_sdk_uc_coupon_select_list");
            return list != null && ((ListView) list).getCount() == 2;
        });
        ListView list = (ListView) view(page, "mumu_sdk_uc_coupon_select_list");
        // The click goes to the row view the adapter builds, not through performItemClick. Picking
        // row 0 applies no coupon, so the full 6.00 is due.
        list.getAdapter().getView(0, null, list).performClick();
        await(() -> "￥6.00".equals(text(page, "mumu_sdk_total_price")));
    }

    @Test
    public void giftCardPickedInThePickerTakesItsRebateOffThePrice() throws Exception {
        // A gift card worth 200 hundredths, that is ￥2 off.
        sdk.server.addGiftCard(uid, "g1", "新人礼品卡", 200);
        LaunchActivity page = payPage();
        assertEquals(View.VISIBLE, view(page, "mumu_sdk_gift_card_container").getVisibility());
        // All discounts are dropped first so the price reads 6.00, which makes the later 2 off
        // visible.
        view(page, "mumu_sdk_nothing_container").performClick();
        assertEquals("￥6.00", text(page, "mumu_sdk_total_price"));
        view(page, "mumu_sdk_pay_gift_card_extra_layout").performClick();
        await(() -> view(page, "mumu_sdk_gift_card_list") != null);
        ListView cards = (ListView) view(page, "mumu_sdk_gift_card_list");
        assertEquals("新人礼品卡", ((TextView) cards.getAdapter().getView(0, null, cards)
                .findViewById(ResourceIds.getResourceId("id", "mumu_sdk_gift_card_item_name"))).getText().toString());
        // Confirming the picker with the card gives 6 − 2 = 4. The total reads ￥4 with no
        // decimals, and the rebate note reads -￥2.
        view(page, "mumu_sdk_input_button").performClick();
        await(() -> "￥4".equals(text(page, "mumu_sdk_total_price")));
        assertEquals("-￥2", text(page, "mumu_sdk_pay_gift_card_notify"));
    }

    @Test
    public void orderWithAnotherAccountsTokenIsRefused() throws Exception {
        // A second account is signed in to obtain a token that belongs to it, and that token is
        // then set under the current user's game uid.
        String otherToken = sdk.server.signIn(sdk.server.addAccount("13800000043", "secret43"));
        PaySdk.getInstance().setUserInfo(sdk.game, AccountManager.getInstance().getCurrentUser().getGameUid(), otherToken);
        // Calls PaySdk directly and skips the pay page; the callback records only the code, and
        // the server's refusal reaches the game as 0.
        PaySdk.getInstance().pay(sdk.game, PayChannel.ALISUPERQRPAY, "o1", 6.0, "CNY", "p1", "60 钻石", new PayParams(),
                (code, msg, data) -> heard.add(code), () -> false);
        await(() -> !heard.isEmpty());
        assertEquals(Collections.<Object>singletonList(0), heard);
    }

    @Test
    public void qrPayShowsTheOrdersQrCodeAndEndsPaidOnceTheOrderIsPaid() throws Exception {
        LaunchActivity page = payPage();
        // The default method is the second row, a scan pay, so the confirm button leads to the QR
        // page.
        view(page, "mumu_sdk_input_button").performClick();
        awaitQrCode(page);
        ImageView qr = (ImageView) view(page, "mumu_sdk_pay_qrcode");
        // The QR code must encode the pay server's page for order m1.
        assertEquals(pay.url() + "/pay/m1", decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        // Once order o1 is marked paid on the pay server, the page sees it, shows the success
        // text, and the game hears 1.
        pay.markPaid("o1");
        await(() -> "支付成功".equals(text(page, "mumu_sdk_pay_result_msg")));
        assertEquals(Collections.<Object>singletonList(1), returnToGame(page));
    }

    @Test
    public void unpaidQrOrderTimesOutAsAFailedPay() throws Exception {
        LaunchActivity page = payPage();
        view(page, "mumu_sdk_input_button").performClick();
        awaitQrCode(page);
        // A zero lifetime makes the open order count as expired, so the page's wait ends as a
        // failure and the game hears 0.
        pay.orderLifetimeMillis = 0;
        await(() -> "支付失败".equals(text(page, "mumu_sdk_pay_result_msg")));
        assertEquals(Collections.<Object>singletonList(0), returnToGame(page));
    }

    /** Pays with the Alipay app (the first pay method) and returns the pay screen it starts. */
    private ShadowActivity.IntentForResult alipayStarted(LaunchActivity page) throws Exception {
        ((ViewGroup) view(page, "mumu_sdk_pay_methods_container")).getChildAt(0).performClick();
        // The first row is the Alipay app method. Confirming starts that app's screen for a
        // result; the poll only peeks at it, and the intent is taken once it exists.
        view(page, "mumu_sdk_input_button").performClick();
        await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        return shadowOf(page).getNextStartedActivityForResult();
    }

    @Test
    public void alipayAppPayCancelledInAlipayCancelsThePay() throws Exception {
        LaunchActivity page = payPage();
        ShadowActivity.IntentForResult started = alipayStarted(page);
        // PayDummyActivity stands in the place of the Alipay app: built from the started intent,
        // it finishes on its own and leaves a result intent.
        PayDummyActivity alipay = Robolectric.buildActivity(PayDummyActivity.class, started.intent).setup().get();
        await(alipay::isFinishing);
        // The result is delivered with RESULT_OK and the intent the app left, and the expected
        // outcome is still a cancel: the screen closes and the game hears 3.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(alipay).getResultIntent());
        assertTrue(SdkTestSupport.closes(page));
        assertEquals(Collections.<Object>singletonList(3), heard);
    }

    @Test
    public void alipayAppPayOutlivesARotation() throws Exception {
        LaunchActivity page = payPage();
        ShadowActivity.IntentForResult started = alipayStarted(page);
        ActivityController<PayDummyActivity> alipay = Robolectric.buildActivity(PayDummyActivity.class, started.intent).setup();
        Configuration landscape = new Configuration(alipay.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The app's screen is rotated in the middle of the pay. It must still finish and hand back
        // a result that the pay screen turns into the same cancel as without rotation.
        alipay.configurationChange(landscape);
        await(() -> alipay.get().isFinishing());
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(alipay.get()).getResultIntent());
        assertTrue(SdkTestSupport.closes(page));
        assertEquals(Collections.<Object>singletonList(3), heard);
    }

    @Test
    public void coinPayRefusesAWrongPayPasswordAndPaysWithTheRightOne() throws Exception {
        // With 1000 coins and pay password 123456, the confirm button leads to the pay-password
        // prompt.
        sdk.server.addCoins(uid, 1000);
        sdk.server.setPayPassword(uid, "123456");
        LaunchActivity page = payPage();
        view(page, "mumu_sdk_input_button").performClick();
        await(() -> view(page, "mumu_sdk_pay_psw_tips") != null);
        EditText password = (EditText) view(page, "mumu_sdk_input_edittext");
        password.setText("654321");
        view(page, "mumu_sdk_input_button").performClick();
        // After one wrong entry the error text leaves 4 tries. The right password then pays, and
        // the game hears 1.
        await(() -> "支付密码错误，还可尝试 4 次".equals(text(page, "mumu_sdk_commit_sdk_pay_pws_fail_tips")));
        password.setText("123456");
        view(page, "mumu_sdk_input_button").performClick();
        await(() -> "支付成功".equals(text(page, "mumu_sdk_pay_result_msg")));
        assertEquals(Collections.<Object>singletonList(1), returnToGame(page));
    }

    @Test
    public void leavingWithoutTheCouponOffersItBeforeCancelling() throws Exception {
        sdk.server.addCoupon(uid, "u1", "立减1元", 100, 0);
        LaunchActivity page = payPage();
        // Dropping the coupon before backing out is what makes the retention page offer the
        // account's existing coupon.
        view(page, "mumu_sdk_nothing_container").performClick();
        page.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the leave dialog is confirmed, the retention page's title names the coupon the
        // account already held.
        await(() -> "账号内原有限时代金券优惠".equals(text(page, "mumu_sdk_pay_retention_title")));
        assertEquals(View.VISIBLE, view(page, "mumu_sdk_pay_retention_old_coupon_layout").getVisibility());
        // Closing the retention page ends the pay as a cancel: the screen closes and the game
        // hears 3.
        view(page, "mumu_sdk_pay_retention_close_btn").performClick();
        assertTrue(SdkTestSupport.closes(page));
        assertEquals(Collections.<Object>singletonList(3), heard);
    }
}
