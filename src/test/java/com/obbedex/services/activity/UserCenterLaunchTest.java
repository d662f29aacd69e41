/*
 * Checks which fragment class LaunchActivity shows for each pair of launch_type and launch_action
 * extras. Type 3 picks its screen from the action string, while types 5 and 6 are given a null
 * action. shown builds the activity straight from a hand-made intent, so the test sets both extras
 * itself rather than going through a launch helper. tearDown kills the API singleton after each
 * test if it is still running.
 */
package com.obbedex.services.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.ChangePhoneFragment;
import com.obbedex.services.external.hex.FeedbackFragment;
import com.obbedex.services.external.hex.MessageFragment;
import com.obbedex.services.external.hex.ModifyPasswordFragment;
import com.obbedex.services.external.hex.PasswordFragment;
import com.obbedex.services.external.hex.UserCenterFragment;
import com.obbedex.services.external.hex.UserCenterMenuFragment;
import com.obbedex.services.external.hex.WebLinkFragment;
import com.obbedex.services.usercenter.coupon.WalletFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserCenterLaunchTest {

    @After
    public void tearDown() {
        if (!MuMuApiImpl.getInstance().isExited()) {
            MuMuApiImpl.getInstance().kill();
        }
    }

    /**
     * Returns the exact class rather than testing instanceof, so a subclass of the expected
     * fragment would fail the assertEquals calls.
     */
    private static Class<?> shown(int type, String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra("launch_type", type).putExtra("launch_action", action);
        FragmentActivity screen = Robolectric.buildActivity(LaunchActivity.class, intent).create().get();
        screen.getSupportFragmentManager().executePendingTransactions();
        // A missing fragment gives null here, and getClass then throws, which fails the test.
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
        return fragment.getClass();
    }

    @Test
    public void userCenterLaunchesOpenTheScreenOfEachAction() {
        MuMuApiImpl.setApplication(RuntimeEnvironment.getApplication());
        // Each call builds a fresh activity, so each action is checked on its own screen.
        assertEquals(UserCenterFragment.class, shown(3, "user_center"));
        assertEquals(PasswordFragment.class, shown(3, "set_psw"));
        assertEquals(ModifyPasswordFragment.class, shown(3, "change_psw"));
        assertEquals(ChangePhoneFragment.class, shown(3, "change_mobile"));
        assertEquals(FeedbackFragment.class, shown(3, "feedback"));
        assertEquals(MessageFragment.class, shown(3, "my_message"));
        assertEquals(WebLinkFragment.class, shown(3, "gift"));
        // These three actions all lead to the same fragment class.
        for (String wallet : new String[]{"coupon", "wallet", "coin_recharge"}) {
            assertEquals(WalletFragment.class, shown(3, wallet));
        }
        // With types 5 and 6 the action is null, so the type alone picks the screen.
        assertEquals(UserCenterMenuFragment.class, shown(5, null));
        assertEquals(MessageFragment.class, shown(6, null));
    }
}
