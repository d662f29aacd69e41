/*
 * Checks pay rules without a server: amounts in yuan, the gift card array sent to the server, how
 * order statuses end a pay, and HMAC-SHA256 request signing.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    @Test
    public void amountsShowInYuanWithoutTrailingZeros() {
        // The input is divided by 100: 1234 gives 12.34, 1050 gives 10.5 with its trailing zero
        // dropped, 1000 gives 10 and 5 gives 0.05.
        assertEquals("12.34", MoneyFormatter.formatMoney(1234));
        assertEquals("10.5", MoneyFormatter.formatMoney(1050));
        assertEquals("10", MoneyFormatter.formatMoney(1000));
        assertEquals("0.05", MoneyFormatter.formatMoney(5));
    }

    @Test
    public void chosenGiftCardsGoToTheServerAsCardIdAndRebate() {
        // The server JSON names the field card_rebate, but the array sent back names it rebate;
        // total_rebate is not copied.
        CoinBalance balance = (CoinBalance) JsonHelper.fromJson("{\"gift_card_rebates\":[{\"card_id\":\"g1\","
                + "\"card_rebate\":120},{\"card_id\":\"g2\",\"card_rebate\":80}],\"total_rebate\":200}", CoinBalance.class);
        PaymentSession session = new PaymentSession(new Intent());
        session.setGiftCardResult(balance);
        assertEquals("[{\"card_id\":\"g1\",\"rebate\":120},{\"card_id\":\"g2\",\"rebate\":80}]",
                MoneyFormatter.buildGiftCardArray(session).toString());
        session.setGiftCardResult(null);
        // With no gift card result the array is null, not empty.
        assertNull(MoneyFormatter.buildGiftCardArray(session));
    }

    @Test
    public void orderStatusesEndThePayOnlyWhenFinal() {
        List<String> results = new ArrayList<>();
        PayOrder order = new PayOrder();
        order.matrixOrderId = "m1";
        order.appOrderId = "o1";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayStatusQueryTask task = new PayStatusQueryTask(new AliPayHandler(), order, activity,
                (code, msg, data) -> results.add(code + " " + msg), () -> false);
        // 1 is still waiting: it asks again, which the listener declines here
        for (int status : new int[]{4, 3, 2, -1, 1}) {
            OrderItem item = new OrderItem();
            item.orderId = "m1";
            item.appOrderId = "o1";
            item.status = status;
            // A new listener each time, all wrapping one task, so each status is judged alone.
            new PayStatusQueryListener(task).onOrdersQueried(Collections.singletonList(item));
        }
        // An empty query result counts as unknown.
        new PayStatusQueryListener(task).onOrdersQueried(Collections.<OrderItem>emptyList());
        // Results reach the listener on the main looper, so idling delivers them.
        shadowOf(Looper.getMainLooper()).idle();
        // 4 gives code 1 (success), 3 gives 0 (fail), 2 gives 0 (timeout), −1 gives 2 (unknown)
        // and the empty list gives 2. Status 1 adds nothing.
        assertEquals(Arrays.asList("1 支付成功", "0 支付失败", "0 支付超时", "2 支付结果未知", "2 支付结果未知"), results);
    }

    /**
     * sign takes the key first, then the message, and returns the digest as 64 lowercase hex
     * characters.
     */
    @Test
    public void requestsAreSignedWithHmacSha256InLowercaseHex() throws Exception {
        // RFC 4231, test case 2
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                HmacSigner.sign("Jefe", "what do ya want for nothing?"));
    }
}
