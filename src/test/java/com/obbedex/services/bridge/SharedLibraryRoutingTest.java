/*
 * Turns on both shared-library switches on MuMuSharedClient and checks that logout and quit still
 * reach the local SDK. Logout must report code 201 to the global event callback, and quit must
 * start LaunchActivity showing QuitFragment. The switches are static, so the finally block turns
 * them off even when an assertion fails, leaving later tests on the default path. The logout
 * assertions come after finally and read the list the callback filled.
 */
package com.obbedex.services.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.hex.QuitFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedLibraryRoutingTest {

    @Test
    public void callsFallBackToTheLocalSdkWhenTheSharedLibraryFails() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Final so the anonymous callback can add to it; it records each logout code in the order
        // heard.
        final List<Integer> logouts = new ArrayList<>();
        // the shared library stand-in throws on every call
        MuMuSharedClient.setEnableSharedLibraryOuter(true);
        MuMuSharedClient.setEnableSharedLibraryInner(true);
        try {
            // Registered before logout, so the logout code is caught.
            MuMuApi.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
                @Override
                public void onLogout(int code) {
                    logouts.add(code);
                }

                @Override
                public void isShowingSdkUI(boolean showing) {
                }
            });
            MuMuApi.getInstance().logout(game);
            MuMuApi.getInstance().quit(game, new MuMuQuitCallback() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            });
            // The quit call started an activity on the game; building LaunchActivity from that
            // recorded intent shows what quit displays.
            FragmentActivity screen = Robolectric.buildActivity(LaunchActivity.class,
                    shadowOf(game).getNextStartedActivity()).setup().get();
            assertTrue(screen.getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment") instanceof QuitFragment);
        } finally {
            MuMuSharedClient.setEnableSharedLibraryOuter(false);
            MuMuSharedClient.setEnableSharedLibraryInner(false);
        }
        // Exactly one logout event, with code 201.
        assertEquals(1, logouts.size());
        assertEquals(201, (int) logouts.get(0));
    }
}
