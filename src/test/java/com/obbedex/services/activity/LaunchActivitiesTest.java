/*
 * Checks that each launch helper starts a screen whose fragment, found under the shared tag
 * "mumu_sdk_fragment", matches the kind of launch, and that resource lookups return zero until
 * ResourceIds is initialised. Each helper call records a started intent on the game's shadow.
 * shown takes that intent, builds the named screen from it and returns the tagged fragment.
 * Launches and shown calls must alternate one to one, because getNextStartedActivity hands out
 * recorded intents in order. tearDown kills the MuMuApiImpl singleton if it is still running, so
 * no test sees state left by another.
 */
package com.obbedex.services.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brimemex.persona5x.R;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.SdkPreferences;
import com.obbedex.services.external.hex.UpgradeInfo;
import com.obbedex.services.external.hex.UpgradeStatus;
import com.obbedex.services.external.hex.WarningFragment;
import com.obbedex.services.external.hex.WebFragment;
import com.obbedex.services.external.hex.WebLinkFragment;
import com.obbedex.services.external.hex.WebPopupFragment;
import com.obbedex.services.login.WebVerifyFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivitiesTest {
    /**
     * JUnit makes a new test instance per method, so every test gets its own game activity, set up
     * far enough to start other activities.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    /** Opens the screen the game just started and returns the fragment it shows. */
    private <T extends FragmentActivity> Fragment shown(Class<T> screen) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        FragmentActivity activity = Robolectric.buildActivity(screen, intent).create().get();
        // Fragment transactions scheduled during create() have not run yet; without flushing them
        // here, findFragmentByTag would return null.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
    }

    @Test
    public void multiLaunchOpensTheFragmentOfEachType() {
        // Every launch is checked at once, so the intent shown takes is always the one this helper
        // just started.
        MultiLaunchHelper.launchUrl(game, "https://page.example/");
        assertTrue(shown(MultiLaunchActivity.class) instanceof WebLinkFragment);
        MultiLaunchHelper.launchCancelable(game, "https://verify.example/", false);
        assertTrue(shown(MultiLaunchActivity.class) instanceof WebVerifyFragment);
        MultiLaunchHelper.launchWithId(game, "<p>MumuSDKJsBridge</p>", "p1");
        assertTrue(shown(MultiLaunchActivity.class) instanceof WebPopupFragment);
        MultiLaunchHelper.launchData(game, new UpgradeInfo());
        assertTrue(shown(MultiLaunchActivity.class) instanceof UpgradeStatus);
        MultiLaunchHelper.launchDataWithCancel(game, "休息一下", true);
        assertTrue(shown(MultiLaunchActivity.class) instanceof WarningFragment);
        MultiLaunchHelper.launchUrlForResult(game, "https://page.example/", 5);
        assertTrue(shown(MultiLaunchActivity.class) instanceof WebFragment);
    }

    @After
    public void tearDown() {
        // Kills only a live instance, so a test that already exited the SDK does not kill it a
        // second time.
        if (!MuMuApiImpl.getInstance().isExited()) {
            MuMuApiImpl.getInstance().kill();
        }
    }

    @Test
    public void h5LaunchOpensTheWebPageOfEachType() {
        // the web addresses come from the SDK's preferences, which the app set at init
        MuMuApiImpl.setApplication(game.getApplication());
        H5LaunchDelegate.launchUrl(game, "https://page.example/");
        assertEquals("https://page.example/", shown(H5LaunchActivity.class).getArguments().getString(Const.Param.PARAM_URL));
        H5LaunchDelegate.launchAction(game, "user_center");
        // The action "user_center" carries no address of its own, so the fragment's URL argument
        // must equal the entry URL read back from SdkPreferences.
        assertEquals(SdkPreferences.getEntryUrl(), shown(H5LaunchActivity.class).getArguments().getString(Const.Param.PARAM_URL));
    }

    @Test
    public void resourceLookupBeforeInitGivesZero() {
        // Releasing first makes the lookup run uninitialised whatever earlier tests did, and an
        // unresolved name yields 0.
        ResourceIds.release();
        assertEquals(0, ResourceIds.getResourceId("layout", "mumu_sdk_activity_launch"));
        ResourceIds.init(game);
        // After init the same name resolves to the generated R constant.
        assertEquals(R.layout.mumu_sdk_activity_launch, ResourceIds.getResourceId("layout", "mumu_sdk_activity_launch"));
    }
}
