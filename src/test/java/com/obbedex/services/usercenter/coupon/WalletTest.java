/*
 * Drives the user center's wallet and coupon tabs against the test server. A coin balance seeded
 * on the server must appear, and a price choice must start a pay activity. A coupon code must be
 * exchanged into a list entry, and the notice link must open the coin notice URL in a web dialog.
 * setUp signs in a fresh account for each test and keeps its uid, which server-side seeding needs
 * to credit the right user. Screens fill in asynchronously, so each test polls with
 * SdkTestSupport.await before reading views.
 */
package com.obbedex.services.usercenter.coupon;

import static com.obbedex.services.external.SdkTestSupport.click;
import static com.obbedex.services.external.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.SdkTestSupport;
import com.obbedex.services.external.hex.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private SdkTestSupport sdk;
    /**
     * User id returned by signIn, used to address server-side seeding such as addCoins.
     */
    private int uid;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        sdk.init();
        uid = sdk.signIn("13800000061", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    /**
     * Looks up the view named by id under parent and casts it, so id must name a TextView.
     */
    private static String text(Object parent, String id) {
        return ((TextView) view(parent, id)).getText().toString();
    }

    @Test
    public void coinTabShowsTheBalanceAndAChoiceStartsItsPurchase() throws Exception {
        sdk.server.addCoins(uid, 600);
        final LaunchActivity screen = sdk.openUserCenter("wallet");
        // The balance arrives after a network round trip, so the test waits until the seeded 600
        // shows rather than reading it at once.
        SdkTestSupport.await(() -> "600".equals(text(screen, "mumu_sdk_coin_balance")));
        GridView choices = view(screen, "mumu_sdk_coin_choices");
        // four prices and the custom amount
        assertEquals(5, choices.getAdapter().getCount());
        // Builds the adapter's first cell and clicks it directly, which takes the same path as a
        // tap on the first price; the purchase then starts an activity asynchronously.
        choices.getAdapter().getView(0, null, choices).performClick();
        SdkTestSupport.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pay = shadowOf(screen).getNextStartedActivity();
        // The started intent must carry launch_type 2, order id r1 and a product name made from
        // the amount 600.
        assertEquals(2, pay.getIntExtra("launch_type", 0));
        assertEquals("r1", pay.getStringExtra("app_order_id"));
        assertEquals("600Mu币", pay.getStringExtra("product_name"));
    }

    @Test
    public void couponTabExchangesACode() throws Exception {
        sdk.server.addCouponCode("GIFT10", "十元券", 1000);
        final LaunchActivity screen = sdk.openUserCenter("coupon");
        // The placeholder becomes visible once the empty coupon list has loaded, so the exchange
        // is only attempted after that first load.
        SdkTestSupport.await(() -> view(screen, "mumu_sdk_uc_coupon_place_holder").getVisibility() == View.VISIBLE);
        ((TextView) view(screen, "mumu_sdk_uc_coupon_exchange_code")).setText("GIFT10");
        click(screen, "mumu_sdk_uc_coupon_exchange_btn");
        final ViewGroup coupons = view(screen, "mumu_sdk_uc_coupon_list");
        // The exchange adds the redeemed coupon as the list's only child, titled as registered
        // with addCouponCode, after which the placeholder must be hidden.
        SdkTestSupport.await(() -> coupons.getChildCount() == 1);
        assertEquals("十元券", text(coupons.getChildAt(0), "mumu_sdk_uc_coupon_item_title"));
        assertEquals(View.GONE, view(screen, "mumu_sdk_uc_coupon_place_holder").getVisibility());
    }

    @Test
    public void noticeOpensInAWebDialog() throws Exception {
        final LaunchActivity screen = sdk.openUserCenter("wallet");
        // Waiting for the coin display ensures the wallet tab has bound its views, including the
        // notice link, before the click.
        SdkTestSupport.await(() -> view(screen, "mumu_sdk_display_coin").getVisibility() == View.VISIBLE);
        click(screen, "mumu_sdk_uc_coin_notice");
        // The notice dialog is found by its fragment tag, and its WebView's last loaded URL must
        // be the one ApiClient reports.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("WebDialogFragment");
        assertEquals(ApiClient.getInstance().getCoinNoticeUrl(),
                shadowOf((WebView) view(dialog.getView(), "mumu_sdk_dialog_webview")).getLastLoadedUrl());
    }
}
