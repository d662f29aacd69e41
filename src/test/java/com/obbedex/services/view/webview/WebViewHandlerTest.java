/*
 * Checks that WebViewHandler prewarms exactly one WebView: scheduling a create with no delay and
 * idling the main looper fills its pool, and handing a WebView out without a context then drains
 * it.
 */
package com.obbedex.services.view.webview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewHandlerTest {

    @Test
    public void warmUpCreatesOneWebViewWhenIdleAndHandsItOut() {
        // The pool is static, so it is emptied first to keep WebViews from other tests out of the
        // count.
        WebViewHandler.releaseAll();
        WebViewHandler.scheduleCreate(RuntimeEnvironment.getApplication(), 0L);
        // Two idle passes: the first runs the scheduled task, and the second runs whatever that
        // task posted or queued for idle time.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // without a context only a pooled WebView can be handed out
        assertNotNull(WebViewHandler.obtainWebView(null, true));
        // A second request finds the pool empty, which shows only one WebView was created.
        assertNull(WebViewHandler.obtainWebView(null, true));
    }
}
