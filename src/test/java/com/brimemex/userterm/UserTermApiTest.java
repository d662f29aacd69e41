/*
 * Covers UserTermApi's agreement dialog, the overlay view driven by a config, and the compliance
 * web view. setUp builds a fresh activity and clears the static "agreed" flags on UserTermManager
 * and UserTermViewManager by reflection, so no test inherits an earlier agreement. idle flushes
 * the main looper before dialogs or views are inspected.
 */
package com.brimemex.userterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.brimemex.fatigue.FatigueTestSupport;
import com.brimemex.onefunction.open.bean.UserTermConfig;
import com.brimemex.persona5x.R;
import com.brimemex.userterm.net.callback.IUserTermCallback;
import com.brimemex.userterm.ui.WebViewDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserTermApiTest {
    private Activity activity;
    private final List<String> answers = new ArrayList<>();
    /**
     * Answers are recorded in call order; the first test expects "[disagree, agree, agree]".
     */
    private final IUserTermCallback callback = new IUserTermCallback() {
        @Override
        public void agree() {
            answers.add("agree");
        }

        @Override
        public void disagree() {
            answers.add("disagree");
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both flags are static and outlive a single test, so each one is reset here.
        FatigueTestSupport.setStatic(UserTermManager.class, "agreed", false);
        FatigueTestSupport.setStatic(UserTermViewManager.class, "agreed", false);
    }

    @Test
    public void agreementDialogAnswersAndRemembersAgreement() throws Exception {
        UserTermApi.INSTANCE.openUserTerm(activity, callback);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Disagree must both report "disagree" and close the dialog.
        dialog.findViewById(R.id.lib_tip_serveTerms_disagreeButton).performClick();
        assertFalse(dialog.isShowing());

        UserTermApi.INSTANCE.openUserTerm(activity, callback);
        idle();
        dialog = ShadowDialog.getLatestDialog();
        // Two steps: the first agree shows the sharing notice.
        dialog.findViewById(R.id.lib_tip_serveTerms_agreeButton).performClick();
        assertEquals("个人信息共享提示", ((TextView) dialog.findViewById(R.id.lib_tip_title_text)).getText().toString());
        // The second agree, made on the sharing notice, closes the dialog and reports "agree".
        dialog.findViewById(R.id.lib_tip_serveTerms_agreeButton).performClick();
        idle();
        assertFalse(dialog.isShowing());

        // A new process keeps the agreement: no dialog, agree at once.
        FatigueTestSupport.setStatic(UserTermManager.class, "agreed", false);
        UserTermApi.INSTANCE.openUserTerm(activity, callback);
        idle();
        // The latest dialog is still the old, dismissed one, which proves no new dialog was
        // created.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("[disagree, agree, agree]", answers.toString());
    }

    @Test
    public void configuredAgreementViewOverlaysActivityAndCallsAgreeOnce() {
        final int[] agreed = new int[1];
        UserTermConfig config = new UserTermConfig();
        config.iAgreeUserTermCallback = new UserTermConfig.IAgreeUserTermCallback() {
            @Override
            public void agree() {
                agreed[0]++;
            }
        };
        // With a config, the terms are laid over the activity's own views rather than shown in a
        // dialog, so the buttons are found through activity.findViewById.
        UserTermApi.INSTANCE.openUserTerm(activity, config);
        activity.findViewById(R.id.lib_tip_serveTerms_agreeButton).performClick();
        // The second click tests that a repeated tap does not call agree again.
        activity.findViewById(R.id.lib_tip_serveTerms_agreeButton).performClick();

        // After agreeing, the overlay is gone from the activity.
        assertNull(activity.findViewById(R.id.lib_tip_serveTerms_agreeButton));
        assertEquals(1, agreed[0]);
        // The config's callback field is cleared after use, and the count stays at one.
        assertNull(config.iAgreeUserTermCallback);
    }

    @Test
    public void complianceOpensChannelTermsInWebView() {
        // The third argument, 154, is the value the expected terms URL below goes with.
        UserTermApi.INSTANCE.init(activity, 4001, "key", 154);
        UserTermApi.INSTANCE.openComplianceOnWebView(activity);
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebViewDialog && dialog.isShowing());
        assertEquals("法律条款", ((TextView) dialog.findViewById(R.id.lib_tip_webview_title)).getText().toString());
        WebView webView = dialog.findViewById(R.id.lib_tip_webview);
        assertEquals("https://terms.channel-a.example/protocol", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Runs everything queued on the main looper, so work posted by openUserTerm is finished before
     * the dialog or its views are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
