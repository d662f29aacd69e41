/*
 * Checks the wallet's coin pages inside a user center screen. setUp signs in and builds
 * LaunchActivity with launch_type 3; open then shows each fragment through the proxy that
 * ActivityProxyRegistry holds for that activity. Inputs are typed one key at a time, so the amount
 * field's filters see every step. Tests then read the converted coin count, the started pay screen
 * and the bill list loaded from the test server.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.activity.ActivityProxyRegistry;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wallet's Mu币 pages: custom recharge and the bills, opened on the user center screen. */
@RunWith(RobolectricTestRunner.class)
public class CoinPagesTest {
    private SdkTestSupport sdk;
    private LaunchActivity center;
    private int uid;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        sdk.init();
        uid = sdk.signIn();
        // launch_type 3 builds the screen as the user center, which hosts the fragments below.
        center = Robolectric.buildActivity(LaunchActivity.class, new Intent().putExtra("launch_type", 3)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    /** Opens the page the way the wallet does and returns its view with the given id. */
    @SuppressWarnings("unchecked")
    private <T extends View> T open(Fragment page, String id) {
        ActivityProxyRegistry.getInstance().findByActivity(center).showFragmentWithBack(page, true, center);
        // Idling runs the fragment transaction, so its views exist before the lookup; without it
        // the lookup returns null.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast is unchecked. A view of the wrong type fails with ClassCastException where the
        // caller assigns the result.
        return (T) view(center, id);
    }

    /**
     * Resolves the id name through ResourceIds inside a detached view, such as an adapter row.
     */
    private static View view(View root, String id) {
        return root.findViewById(ResourceIds.getResourceId("id", id));
    }

    /**
     * Resolves the id name in the activity's whole view tree.
     */
    private static View view(LaunchActivity screen, String id) {
        return screen.findViewById(ResourceIds.getResourceId("id", id));
    }

    /** Types the text one key at a time, as the user does. */
    private static String type(EditText input, String text) {
        // Clearing first makes each call start from an empty field. Appending char by char runs
        // the filters on every keystroke.
        input.setText("");
        for (char c : text.toCharArray()) {
            input.getText().append(c);
        }
        // Returns what the filters let through, not the text passed in.
        return input.getText().toString();
    }

    @Test
    public void customRechargeCreatesTheCoinOrderAndOpensItsPayScreen() throws Exception {
        EditText amount = open(CustomPayCoinFragment.newInstance(100, 7), "mumu_sdk_custom_pay_platform_coin_count");
        type(amount, "6.5");
        // The typed 6.5 shows as 650 coins, a factor of 100.
        assertEquals("650Mu币", ((TextView) view(center, "mumu_sdk_custom_pay_platform_coin_result")).getText().toString());
        view(center, "mumu_sdk_input_button").performClick();
        // The order is created asynchronously, so the pay screen starts some time after the click.
        SdkTestSupport.await(() -> shadowOf(center).peekNextStartedActivity() != null);
        Intent payScreen = shadowOf(center).getNextStartedActivity();
        assertEquals(2, payScreen.getIntExtra("launch_type", 0));
        assertEquals(2, payScreen.getIntExtra("pay_type", 0));
        assertEquals("r1", payScreen.getStringExtra("app_order_id"));
        // The price extra carries the typed text as it stands, not the coin count.
        assertEquals("6.5", payScreen.getStringExtra("price"));
    }

    @Test
    public void rechargeAmountStaysBelowAMillionWithAtMostTwoDecimals() {
        EditText amount = open(CustomPayCoinFragment.newInstance(100, 7), "mumu_sdk_custom_pay_platform_coin_count");
        // The seventh digit is refused, so 1000000 stops at 100000.
        assertEquals("100000", type(amount, "1000000"));
        // A third decimal is dropped: 12.345 stays 12.34.
        assertEquals("12.34", type(amount, "12.345"));
        // A digit typed after a leading zero gets a point put in: 05 becomes 0.5.
        assertEquals("0.5", type(amount, "05"));
    }

    @Test
    public void billsListTheUsersMuCoinRecordsAndOrders() throws Exception {
        // 600 coins added on the server must show as exactly one bill row.
        sdk.server.addCoins(uid, 600);
        ListView bills = open(BillFragment.newInstance(), "mumu_sdk_bill_list_view");
        // The list fills asynchronously, so the test waits for the row instead of reading it at
        // once.
        SdkTestSupport.await(() -> bills.getCount() == 1);
        // A null convertView makes the adapter inflate a new row.
        View row = bills.getAdapter().getView(0, null, bills);
        assertEquals("Mu币赠送", ((TextView) view(row, "mumu_sdk_bill_item_name")).getText().toString());
        assertEquals("+600", ((TextView) view(row, "mumu_sdk_bill_item_amount")).getText().toString());
        view(center, "mumu_sdk_bill_other_tab").performClick();
        // The orders tab shows its empty text, since this account has no orders.
        assertEquals("暂无订单", ((TextView) view(center, "mumu_sdk_bill_empty_content")).getText().toString());
    }
}
