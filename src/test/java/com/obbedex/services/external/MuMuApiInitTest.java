/*
 * Checks the outcomes of MuMuApi init: success with manifest ids and no privacy screen, failure
 * when the privacy request fails, and the privacy screen's two buttons. Each test gets a fresh
 * SdkTestSupport in setUp, closed in tearDown. InitResult records success, failed and privacy,
 * which stays null until the user answers and then holds TRUE or FALSE. awaitEnd polls until
 * either end flag is set; privacyScreen publishes terms on the server, calls init with explicit
 * ids, and builds the screen init started.
 */
package com.obbedex.services.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.ResourceIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MuMuApiInitTest {
    private SdkTestSupport sdk;
    /**
     * New for each test instance, so flags from one test never carry into another.
     */
    private final SdkTestSupport.InitResult result = new SdkTestSupport.InitResult();

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    private void awaitEnd() throws Exception {
        SdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either flag counts as the end of init.
                return result.success || result.failed;
            }
        });
    }

    @Test
    public void initWithManifestIdsSucceedsWithoutPrivacyScreen() throws Exception {
        MuMuApi.getInstance().init(sdk.game, result);
        awaitEnd();
        assertTrue(result.success);
        // Null means no privacy answer was ever asked for.
        assertNull(result.privacy);
    }

    @Test
    public void initFailsWhenThePrivacyRequestFails() throws Exception {
        // With the server closed before init, the privacy request fails, and init ends in failed.
        sdk.server.close();
        MuMuApi.getInstance().init(sdk.game, "4001", "a3f1c9e07b5d42e8961f0c7d2b84e5a6", false, result);
        awaitEnd();
        assertTrue(result.failed);
        assertFalse(result.success);
    }

    private LaunchActivity privacyScreen() throws Exception {
        sdk.server.publishPrivacy("https://privacy.example/", "<p>隐私政策 v2</p>");
        MuMuApi.getInstance().init(sdk.game, "4001", "a3f1c9e07b5d42e8961f0c7d2b84e5a6", false, result);
        Intent intent = sdk.startedScreen();
        // Launch type 7 marks the privacy screen; the default 0 makes a missing extra fail.
        assertEquals(7, intent.getIntExtra("launch_type", 0));
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    @Test
    public void agreeingToThePrivacyScreenGoesOnWithInit() throws Exception {
        LaunchActivity screen = privacyScreen();
        screen.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_privacy_agree")).performClick();
        awaitEnd();
        assertEquals(Boolean.TRUE, result.privacy);
        assertTrue(result.success);
        assertTrue(SdkTestSupport.closes(screen));
    }

    @Test
    public void rejectingThePrivacyScreenEndsInit() throws Exception {
        LaunchActivity screen = privacyScreen();
        screen.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_privacy_disagree")).performClick();
        assertEquals(Boolean.FALSE, result.privacy);
        // Rejecting sets neither flag, so this test does not call awaitEnd, which would time out.
        assertFalse(result.success || result.failed);
        assertTrue(SdkTestSupport.closes(screen));
    }
}
