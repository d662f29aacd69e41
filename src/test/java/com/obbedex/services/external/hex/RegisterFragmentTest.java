/*
 * Drives the ID-registration page, reached through the login screen's second option, and checks
 * that its submit button follows the password length rule. Each case retypes the same field, so
 * the button state depends only on the latest input. The SDK is initialised fresh for every test
 * and closed afterwards.
 */
package com.obbedex.services.external.hex;

import static com.obbedex.services.external.SdkTestSupport.click;
import static com.obbedex.services.external.SdkTestSupport.page;
import static com.obbedex.services.external.SdkTestSupport.type;
import static com.obbedex.services.external.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {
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

    @Test
    public void passwordMustHave6To32Characters() throws Exception {
        LaunchActivity screen = sdk.startLogin();
        click(screen, "mumu_sdk_login_option2");
        View register = page(screen);
        // Boundary cases on both sides of the range: 5 and 33 characters must leave the button
        // disabled, while 6 and 32 must enable it.
        String[] passwords = {"12345", "123456", "12345678901234567890123456789012", "123456789012345678901234567890123"};
        boolean[] enabled = {false, true, true, false};
        for (int i = 0; i < passwords.length; i++) {
            type(register, "mumu_sdk_edittext_layout_2", passwords[i]);
            // The password is passed as the assertion message, so a failure names the length that
            // broke the rule.
            assertEquals(passwords[i], enabled[i], view(register, "mumu_sdk_input_button").isEnabled());
        }
    }
}
