/*
 * Checks that the quit screen shows the ad published on the test server and that a click opens the
 * ad's link in a view intent.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class QuitAdTest {

    @Test
    public void quitDialogOpensThePageOfTheServersAd() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport();
        try {
            // The ad is published before init and sign-in; its image is served by the test server
            // itself.
            sdk.server.publishQuitAd("https://ad.example/spring", sdk.server.url() + "/ad/spring.png");
            sdk.init();
            sdk.signIn();
            // Both callbacks are empty: the test only inspects the screen that quit starts.
            MuMuApi.getInstance().quit(sdk.game, new MuMuQuitCallback() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            });
            // Robolectric does not start the requested screen, so the test builds it from the
            // recorded intent.
            LaunchActivity screen = Robolectric.buildActivity(LaunchActivity.class, sdk.startedScreen()).setup().get();
            final View ad = screen.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_exit_img"));
            SdkTestSupport.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The click listener appears only once the ad has loaded; clicking earlier
                    // would open nothing.
                    return ad.hasOnClickListeners();
                }
            });
            ad.performClick();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://ad.example/spring", opened.getDataString());
        } finally {
            // Closing in finally stops the test server even when an assertion fails.
            sdk.close();
        }
    }
}
