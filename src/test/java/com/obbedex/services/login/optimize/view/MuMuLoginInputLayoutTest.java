/*
 * Checks that the phone login form refuses to submit when either the phone number or the code is
 * empty, showing a toast and sending nothing to the account server. Each test gets a fresh
 * SdkTestSupport from setUp and closes it in tearDown, so the server's request counters start at
 * zero.
 */
package com.obbedex.services.login.optimize.view;

import static com.obbedex.services.external.SdkTestSupport.click;
import static com.obbedex.services.external.SdkTestSupport.type;
import static com.obbedex.services.external.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.SdkTestSupport;
import com.obbedex.services.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MuMuLoginInputLayoutTest {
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
    public void emptyPhoneOrCodeIsRefusedBeforeAnyRequest() throws Exception {
        LaunchActivity screen = sdk.startLogin();
        // The send-code button inside the second input layout must start disabled while nothing
        // has been typed.
        assertFalse(view(view(screen, "mumu_sdk_edittext_layout_2"), "mumu_sdk_input_sms_btn").isEnabled());
        type(screen, "mumu_sdk_edittext_layout_1", "13800000001");
        click(screen, "mumu_sdk_input_button");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // The reverse case: code present and phone empty must give the account toast instead of
        // the code toast.
        type(screen, "mumu_sdk_edittext_layout_1", "");
        type(screen, "mumu_sdk_edittext_layout_2", "123456");
        click(screen, "mumu_sdk_input_button");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        // Both refusals must happen on the client, so neither the SMS send nor the SMS login
        // endpoint may have seen a request.
        assertEquals(0, sdk.server.received(AccountServer.SMS_SEND) + sdk.server.received(AccountServer.LOGIN_SMS));
    }
}
