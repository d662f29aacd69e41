/*
 * Sends the web page's bridge commands through the page's chrome-client prompt hook and checks the
 * SDK screen each command opens. This runs once for the floating-ball page over the game and once
 * for a stand-alone H5 page screen. Both hosts share commandsOpenTheirScreens, and each run gets
 * its own order id so the pay server can mark each order paid separately. Screens that the host
 * starts for a result are built by hand from the recorded intent. The pay result is fed back to
 * the host with receiveResult, so the page's pending prompt gets its answer.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.H5LaunchDelegate;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.core.lifecycle.LaunchLifecycleView;
import com.obbedex.services.external.SdkTestSupport;
import com.obbedex.services.server.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The SDK web page's commands, from the floating ball's page over the game and from a page screen of its own. */
@RunWith(RobolectricTestRunner.class)
public class WebPageCommandsTest {
    private SdkTestSupport sdk;
    private PayServer pay;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        sdk.init();
        // The pay server is separate from the account server; tearDown closes it after the SDK.
        pay = sdk.payServer();
    }

    @After
    public void tearDown() throws Exception {
        // The view stack that holds the first host's page is torn down before the SDK closes.
        MuMuApiImpl.getStack().destroy();
        sdk.close();
        pay.close();
    }

    @Test
    public void pageCommandsOpenTheirScreensOnTheActivityThatShowsThePage() throws Exception {
        // The pages' commands are exercised with a signed-in user.
        sdk.smsLogin("13800000091");
        LaunchLifecycleView.launch(SdkPreferences.getEntryUrl());
        // The floating-ball page's WebView is the first child of the root view of the stack's top
        // entry, and its host is the game activity itself.
        commandsOpenTheirScreens((WebView) ((ViewGroup) MuMuApiImpl.getStack().getTop().getRootView()).getChildAt(0), sdk.game, "w1");

        H5LaunchDelegate.launchUrl(sdk.game, SdkPreferences.getEntryUrl());
        // The second host is an H5LaunchActivity built from the intent launchUrl started; the
        // first child of its page view is the WebView.
        H5LaunchActivity screen = Robolectric.buildActivity(H5LaunchActivity.class, sdk.startedScreen()).setup().get();
        commandsOpenTheirScreens((WebView) ((ViewGroup) SdkTestSupport.page(screen)).getChildAt(0), screen, "w2");
    }

    private void commandsOpenTheirScreens(WebView page, Activity host, String order) throws Exception {
        // prompt simulates the page calling the bridge. The setting and message commands each
        // start an SDK screen for a result, which shown() builds and inspects.
        SdkTestSupport.prompt(page, "mumu_sdk://setting");
        assertTrue(shown(host) instanceof UserCenterMenuFragment);
        SdkTestSupport.prompt(page, "mumu_sdk://message");
        assertTrue(shown(host) instanceof MessageFragment);
        // Feedback starts a plain activity rather than one for a result, and that start may happen
        // later, so the test waits for it before reading its url extra.
        SdkTestSupport.prompt(page, "mumu_sdk://feedback?fb_entry=活动页");
        SdkTestSupport.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals("http://127.0.0.1/feedback", shadowOf(host).getNextStartedActivity().getStringExtra("url"));

        // pay: the page's prompt is answered once the pay page returns
        final String[] answer = new String[1];
        // onJsPrompt is called directly with a JsPromptResult whose receiver copies the answer
        // into the one-element array. The prompt stays unanswered until the pay screen's result is
        // delivered.
        shadowOf(page).getWebChromeClient().onJsPrompt(page, page.getUrl(), "mumu_sdk://pay?app_order_id=" + order
                + "&product_id=p1&product_name=60钻石&price=6.00&callback_url=https://game.example/notify", "",
                new JsPromptResult(new JsResult.ResultReceiver() {
                    @Override
                    public void onJsResultComplete(JsResult result) {
                        answer[0] = ((JsPromptResult) result).getStringResult();
                    }
                }));
        // Takes the pay screen's start off both started lists and keeps the for-result entry,
        // whose intent builds the pay screen.
        ShadowActivity.IntentForResult started = startedForResult(host);
        LaunchActivity payPage = Robolectric.buildActivity(LaunchActivity.class, started.intent).setup().get();
        // Order details load asynchronously, so the test waits for the total price and settles
        // before pressing pay.
        SdkTestSupport.await(() -> !text(payPage, "mumu_sdk_total_price").isEmpty());
        SdkTestSupport.settle();
        SdkTestSupport.click(SdkTestSupport.page(payPage), "mumu_sdk_input_button");
        // The QR code layout appears once the order exists on the pay server, and only then can
        // markPaid find it.
        SdkTestSupport.await(() -> SdkTestSupport.page(payPage).findViewById(id("mumu_sdk_pay_qrcode_loaded_layout")).isShown());
        pay.markPaid(order);
        SdkTestSupport.await(() -> "支付成功".equals(text(payPage, "mumu_sdk_pay_result_msg")));
        SdkTestSupport.click(SdkTestSupport.page(payPage), "mumu_sdk_pay_return_game");
        // Return-to-game must close the pay screen, and its result intent must carry the order id.
        assertTrue(SdkTestSupport.closes(payPage));
        assertEquals(order, shadowOf(payPage).getResultIntent().getStringExtra("app_order_id"));
        // Results are not delivered between separately built activities here, so the pay screen's
        // code and intent are handed to the host manually. The host then answers the page's prompt
        // with code 0.
        shadowOf(host).receiveResult(started.intent, shadowOf(payPage).getResultCode(), shadowOf(payPage).getResultIntent());
        assertEquals("{\"code\":0,\"msg\":\"操作成功\"}", answer[0]);

        // The JSON form of a command names a method and an arg1. userCenter starts a screen whose
        // launch_action is arg1, jumpLink starts a screen with arg1 as its url, and alert shows a
        // dialog containing arg1.
        SdkTestSupport.prompt(page, "{\"method\":\"userCenter\",\"arg1\":\"gift\"}");
        assertEquals("gift", shadowOf(host).getNextStartedActivity().getStringExtra("launch_action"));
        SdkTestSupport.prompt(page, "{\"method\":\"jumpLink\",\"arg1\":\"https://page.example/act\"}");
        assertEquals("https://page.example/act", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
        SdkTestSupport.prompt(page, "{\"method\":\"alert\",\"arg1\":\"活动已结束\"}");
        ArrayList<View> shown = new ArrayList<>();
        // Searches the latest dialog's decor view for the alert text and expects exactly one view
        // to carry it.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(shown, "活动已结束", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    /** The SDK screen that host started for a result, taken off both of its lists of started screens. */
    private static ShadowActivity.IntentForResult startedForResult(Activity host) {
        // Robolectric records a start-for-result in both the plain started list and the for-result
        // list. The plain entry is popped first so a later getNextStartedActivity does not return
        // this stale intent.
        shadowOf(host).getNextStartedActivity();
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /** The page of the SDK screen that host started for a result. */
    private static Fragment shown(Activity host) {
        // Builds the started screen and returns its tagged page fragment; this also consumes the
        // start from both of the host's lists.
        LaunchActivity screen = Robolectric.buildActivity(LaunchActivity.class, startedForResult(host).intent).setup().get();
        SdkTestSupport.page(screen);
        return screen.getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
    }

    private static int id(String name) {
        return ResourceIds.getResourceId("id", name);
    }

    private static String text(LaunchActivity screen, String id) {
        TextView view = SdkTestSupport.page(screen).findViewById(id(id));
        // Returns an empty string while the view is not yet on the current page, so await
        // conditions can test isEmpty instead of checking for null.
        return view != null ? view.getText().toString() : "";
    }
}
