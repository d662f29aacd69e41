/*
 * Signs in with a fixed account, opens user center pages through SdkTestSupport.openUserCenter,
 * and checks the feedback form and the menu entry that opens the feedback web page.
 */
package com.obbedex.services.external.hex;

import static com.obbedex.services.external.SdkTestSupport.click;
import static com.obbedex.services.external.SdkTestSupport.page;
import static com.obbedex.services.external.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.SdkTestSupport;
import com.obbedex.services.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private SdkTestSupport sdk;
    private int uid;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        sdk.init();
        uid = sdk.signIn("13800000051", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        sdk.close();
    }

    @Test
    public void feedbackFormRefusesAnEmptyDescriptionAndSendsAFilledOne() throws Exception {
        LaunchActivity screen = sdk.openUserCenter("feedback");
        TextView contact = view(screen, "mumu_sdk_uc_feedback_contact");
        contact.setText("13800000051");
        // The send action on the contact field tries to submit; with no description it is refused
        // with a toast.
        contact.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("请描述遇到的问题", ShadowToast.getTextOfLatestToast());
        // Settles before counting, so a request that had been sent late would still be counted.
        SdkTestSupport.settle();
        assertEquals(0, sdk.server.received(AccountServer.FEEDBACK));

        ((TextView) view(screen, "mumu_sdk_uc_feedback_text")).setText("充值未到账");
        click(screen, "mumu_sdk_uc_feedback_commit");
        // Submitting closes the screen once the server accepts, which the test waits for.
        SdkTestSupport.await(() -> SdkTestSupport.closes(screen));
        // The server stores exactly the one description typed.
        assertEquals(Collections.singletonList("充值未到账"), sdk.server.feedback(uid));
    }

    @Test
    public void feedbackWebPageOpensFromTheSettingsMenu() throws Exception {
        LaunchActivity screen = sdk.openUserCenter("user_center");
        SdkTestSupport.settle();
        click(screen, "mumu_sdk_menu_icon");
        AdapterView<?> rows = view(page(screen), "mumu_sdk_uc_message_list");
        // Row 2 of the settings menu is the feedback entry; the click passes that row's view,
        // position and adapter id.
        rows.performItemClick(rows.getChildAt(2), 2, rows.getAdapter().getItemId(2));
        // the menu closes at once; the answer must come within its 300 ms closing animation
        SdkTestSupport.settle();
        SdkTestSupport.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertTrue(page.getComponent().getClassName().endsWith("H5LaunchActivity"));
        // The web screen gets the feedback address the test server provides.
        assertEquals("http://127.0.0.1/feedback", page.getStringExtra("url"));
    }
}
