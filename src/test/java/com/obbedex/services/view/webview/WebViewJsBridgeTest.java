package com.obbedex.services.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewJsBridgeTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WebViewEx webView = new WebViewEx(activity);
    private final List<String> calls = new ArrayList<>();

    public WebViewJsBridgeTest() {
        ResourceIds.init(activity);
        webView.setDelegate(new WebViewDelegate() {
            @Override
            public void closeWindow(String... args) {
                calls.add("closeWindow");
            }

            @Override
            public void goToMessagePage() {
                calls.add("message");
            }

            @Override
            public boolean onJsPrompt(WebView view, String origin, String message, String value, JsPromptResult result) {
                calls.add("page:" + message);
                // Records the message and declines it; the tests below expect prompts declined
                // this way to give null.
                return false;
            }
        });
    }

    /**
     * Sends message through SdkTestSupport.prompt and returns what the bridge answered, which is
     * null when nothing handled it.
     */
    private String prompt(String message) {
        return SdkTestSupport.prompt(webView, message);
    }

    @Test
    public void loadedPageGetsTheBridgeAndItsCallsReachTheSdk() {
        // Calling the client's onPageFinished directly triggers the injection without loading a
        // real page; the injected script is then read back as the last evaluated JavaScript.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://page.example/");
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script.contains("MuMuSdkBridge"));
        // The script carries the SDK version as JSON, and its config template placeholder must
        // already have been replaced.
        assertTrue(script.contains("\"version\":\"3.2.44\""));
        assertFalse(script.contains("sdk_config_template"));

        // what the script's call(method, arg1) prompts
        assertEquals("", prompt("{\"method\":\"toast\",\"arg1\":\"已领取\"}"));
        assertEquals("已领取", ShadowToast.getTextOfLatestToast());
        prompt("{\"method\":\"closeWindow\"}");
        assertTrue(calls.contains("closeWindow"));
    }

    @Test
    public void sdkCommandsAreRoutedAndUnknownOnesLeftToThePage() {
        assertNotNull(prompt("mumu_sdk://message"));
        // get_device_info answers with device data that includes the SDK version.
        assertTrue(prompt("mumu_sdk://get_device_info").contains("3.2.44"));
        assertNull(prompt("mumu_sdk://unknown_command"));
        assertNull(prompt("{\"method\":\"noSuchMethod\"}"));
        // an unknown SDK method goes on to the page's own handler too
        assertEquals("[message, page:mumu_sdk://unknown_command, page:{\"method\":\"noSuchMethod\"}]",
                calls.toString());
    }
}
