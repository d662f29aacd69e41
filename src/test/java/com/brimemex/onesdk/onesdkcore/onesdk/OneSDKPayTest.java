/*
 * Checks paying. setUp logs in as "mumu-pay" and enters server 3 with role r1 at level 12, waiting
 * for its completion, so that orders carry that role. onesdkPay first creates an order on the
 * local server, which numbers orders O1, O2 and so on in each test. The hub then calls the account
 * SDK's pay, and hubPays answers it through ShadowMuMuApi.pay. Results reach the game tagged with
 * the server's order id, not the game's orderNum.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.api;
import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.clearThrottle;
import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.init;
import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.login;
import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.Recorder;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.ShadowMuMuApi;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKPurchaseInfo;
import com.brimemex.onesdk.server.OneSDKServer;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMuMuApi.class, instrumentedPackages = "com.obbedex.services.external", qualifiers = "square")
public class OneSDKPayTest {
    private OneSDKServer server;
    private Recorder recorder;

    @Before
    public void setUp() throws Exception {
        server = OneSDKTestSupport.server();
        recorder = init(start(server.url()));
        login(recorder, "mumu-pay");
        api().onesdkSubmitEnterServer(OneSDKTestSupport.role("12"), recorder);
        // Pay runs only after the enter-server report has completed, so the role is cached when
        // the order is built.
        recorder.await("complete");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Fills every field that validateParams checks, so an order passes unless a test blanks a
     * field or uses price 0. The price is in hundredths: 600 is sent to the account SDK as "6.00".
     */
    static OneSDKOrderParams order(String orderNum, int price) {
        OneSDKOrderParams params = new OneSDKOrderParams();
        params.setProductId("p60");
        params.setProductName("60钻石");
        params.setPrice(price);
        params.setOrderNum(orderNum);
        params.setRoleId("r1");
        params.setRoleName("勇者");
        params.setServerId(3);
        return params;
    }

    /** Waits for the hub's pay call, then answers it as the pay screen with the account SDK's result. */
    private String[] hubPays(int result) throws Exception {
        // The pay call arrives only after the order request to the server has answered, so the
        // test polls for the captured callback.
        OneSDKTestSupport.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowMuMuApi.pay != null;
            }
        });
        String[] args = ShadowMuMuApi.payArgs;
        // The tests use 1 for success, 3 for cancel and 0 for failure.
        ShadowMuMuApi.pay.onFinished(result);
        // Clearing the callback makes the next hubPays wait for a new pay call instead of
        // answering the old one again.
        ShadowMuMuApi.pay = null;
        return args;
    }

    @Test
    public void payCreatesOrderThenHubPaysIt() throws Exception {
        api().onesdkPay(order("g-1", 600), recorder);
        String[] args = hubPays(1);

        assertEquals("paySucceed O1", recorder.await("pay"));
        Map<String, String> order = server.order("O1");
        assertEquals("600", order.get("amount"));
        assertEquals("g-1", order.get("appOrder"));
        assertEquals(api().onesdkGetUserId(), order.get("uid"));
        assertEquals("r1", new JSONObject(order.get("extraJson")).getString("one_roleId"));
        // The first four pay arguments are the server order id O1, the product id, the product
        // name, and the price 600 converted to "6.00".
        assertArrayEquals(new String[]{"O1", "p60", "60钻石", "6.00"}, Arrays.copyOf(args, 4));
        // The notify URL is built from the core domain. Argument 5, the custom data, is not
        // checked. Arguments 6 and 7 are the server id and role id.
        assertEquals(server.url() + "/sdkapi/order/notify", args[4]);
        assertEquals("3", args[6]);
        assertEquals("r1", args[7]);
    }

    @Test
    public void hubCancelAndFailureReachTheGameWithOrderId() throws Exception {
        api().onesdkPay(order("g-2", 600), recorder);
        hubPays(3);
        assertEquals("payCancelled O1", recorder.await("pay"));
        // Clearing the throttle lets a second pay within 2 s go through. It creates order O2.
        clearThrottle();
        api().onesdkPay(order("g-3", 600), recorder);
        hubPays(0);
        assertTrue(recorder.await("payFailed").startsWith("payFailed O2 onCommonChannelPayFail"));
    }

    @Test
    public void purchaseIsConvertedToAnOrder() throws Exception {
        OneSDKPurchaseInfo purchase = new OneSDKPurchaseInfo();
        purchase.setProductId("p6");
        purchase.setProductName("6钻石");
        // A price of 100 becomes "1.00" in the pay call.
        purchase.setPrice(100);
        purchase.setOrderNum("g-4");
        purchase.setRoleId("r1");
        purchase.setServerId(3);
        api().onesdkPurchase(purchase, recorder);
        String[] args = hubPays(1);

        assertEquals("paySucceed O1", recorder.await("pay"));
        assertEquals("p6", server.order("O1").get("productId"));
        assertEquals("1.00", args[3]);
    }

    @Test
    public void invalidOrderParamsFailWithoutOrder() throws Exception {
        // Price 0 fails validation before any request is sent. With no order id, the failure line
        // has two spaces after "payFailed", and the server has no O1.
        api().onesdkPay(order("g-5", 0), recorder);
        assertEquals("payFailed  onOneSDKPayOrderFailed : orderParams validate failed", recorder.await("pay"));
        assertNull(server.order("O1"));

        // Validation rejects an empty orderNum, a null productId, an empty productName and an
        // empty roleId.
        assertTrue(order("g", 1).validateParams());
        assertFalse(order("", 1).validateParams());
        OneSDKOrderParams params = order("g", 1);
        params.setProductId(null);
        assertFalse(params.validateParams());
        params = order("g", 1);
        params.setProductName("");
        assertFalse(params.validateParams());
        params = order("g", 1);
        params.setRoleId("");
        assertFalse(params.validateParams());
    }
}
