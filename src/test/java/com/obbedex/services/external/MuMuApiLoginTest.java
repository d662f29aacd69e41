/*
 * Checks that login on a plain activity starts LaunchActivity with launch_type 1; the callback is
 * left empty because only the started intent is checked.
 */
package com.obbedex.services.external;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MuMuApiLoginTest {

    @Test
    public void loginOpensLaunchActivityWithTypeOne() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MuMuApi.getInstance().login(game, new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
            }
        });
        Intent started = shadowOf(game).getNextStartedActivity();
        // Compared by class name string, taken from the intent's component.
        assertEquals("com.obbedex.services.activity.LaunchActivity", started.getComponent().getClassName());
        // Default 0 makes a missing launch_type fail.
        assertEquals(1, started.getIntExtra("launch_type", 0));
    }
}
