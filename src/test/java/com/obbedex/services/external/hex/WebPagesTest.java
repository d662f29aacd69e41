/*
 * Covers the web pages the SDK opens in MultiLaunchActivity. Each test calls a MultiLaunchHelper
 * entry, builds the screen from the intent it started through openedPage, and then calls the
 * WebView's recorded clients directly to mimic page events. Different entries inflate different
 * web views (the centre view, the full-screen view and the popup view), so each test looks up its
 * own view id. Bridge calls go through SdkTestSupport.prompt, and server-side effects are awaited
 * because they arrive asynchronously.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.activity.MultiLaunchHelper;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private static final String PAGE = "https://page.example/act";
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

    /**
     * Builds and sets up the screen from the last started intent, so it must follow a launch
     * helper call.
     */
    private FragmentActivity openedPage() throws Exception {
        return Robolectric.buildActivity(MultiLaunchActivity.class, sdk.startedScreen()).setup().get();
    }

    /**
     * The generic return type lets callers assign the result to a TextView or WebView without a
     * cast.
     */
    private static <T extends View> T view(FragmentActivity page, String id) {
        return page.findViewById(ResourceIds.getResourceId("id", id));
    }

    @Test
    public void inCenterWebLinkShowsThePageWithItsTitle() throws Exception {
        MultiLaunchHelper.launchUrl(sdk.game, PAGE);
        FragmentActivity page = openedPage();
        WebView web = view(page, "mumu_sdk_uc_webview");
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Fires the chrome client's title callback as a loaded page would, and the title bar view
        // must then show that title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "周年活动");
        assertEquals("周年活动", ((TextView) view(page, "mumu_sdk_title_after_back")).getText().toString());
    }

    @Test
    public void pageAskingForCookiesGetsTheUsersWebToken() throws Exception {
        sdk.signIn("13800000071", "secret1");
        MultiLaunchHelper.launchUrl(sdk.game, PAGE);
        WebView web = view(openedPage(), "mumu_sdk_uc_webview");
        // get_cookies asks the SDK to store the signed-in user's token as a cookie. The test waits
        // until the cookie for the test server's host contains mumu_token set to the current
        // user's token.
        SdkTestSupport.prompt(web, "mumu_sdk://get_cookies");
        final String token = AccountManager.getCurrentUser().getToken();
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String cookies = CookieManager.getInstance().getCookie("127.0.0.1");
                return cookies != null && cookies.contains("mumu_token=" + token);
            }
        });
    }

    @Test
    public void fullScreenPageOffersReloadWhenItFails() throws Exception {
        // The for-result entry, here with request code 5, opens the full-screen layout, which has
        // its own web view and refresh button.
        MultiLaunchHelper.launchUrlForResult(sdk.game, PAGE, 5);
        FragmentActivity page = openedPage();
        WebView web = view(page, "mumu_sdk_activity_full_web");
        // A simulated load error hides the web view. Pressing refresh must show it again and
        // reload the same URL.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", PAGE);
        assertEquals(View.GONE, web.getVisibility());
        view(page, "mumu_sdk_full_refresh_btn").performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void serverPopupAskedNotToShowAgainTellsTheServer() throws Exception {
        // launchWithId loads the HTML as data rather than as a URL, which is why the check reads
        // the last loadDataWithBaseURL call.
        MultiLaunchHelper.launchWithId(sdk.game, "<p>周年礼包</p>", "p7");
        FragmentActivity page = openedPage();
        WebView web = view(page, "mumu_sdk_activity_web");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("周年礼包"));
        // the page's calls through the bridge
        SdkTestSupport.prompt(web, "{\"method\":\"noMoreDisplay\",\"arg1\":{\"no_more_display\":true,\"popup_id\":\"p7\"}}");
        SdkTestSupport.prompt(web, "{\"method\":\"closeWindow\"}");
        assertTrue(SdkTestSupport.closes(page));
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sdk.server.popupsHiddenBy(AccountManager.getInstance().getDeviceId()).contains("p7");
            }
        });
    }
}
