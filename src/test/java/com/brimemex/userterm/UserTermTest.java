/*
 * Drives UserTerm against a local TipsServer, with the "coreDomain" domain pointed at it. The
 * server decides whether terms must be shown for a given version. open(version) clears the static
 * flag and configures a fresh UserTerm, so each open looks like a new process. It then waits until
 * the terms answer at once or a new dialog appears. The tests show that an agreement counts per
 * version and is remembered even when offline.
 */
package com.brimemex.userterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.brimemex.fatigue.FatigueTestSupport;
import com.brimemex.persona5x.R;
import com.brimemex.userterm.net.callback.IUserTermCallback;
import com.brimemex.userterm.server.TipsServer;
import com.wellevia.sdkinfosync.SDKInfoSyncAPI;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The server-checked agreement flow (UserTerm.openUserTerm, which nothing in the tree calls yet). */
@RunWith(RobolectricTestRunner.class)
public class UserTermTest {
    private Activity activity;
    private String appKey;
    private final AtomicReference<String> answer = new AtomicReference<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server and every UserTerm in the test are given the same app key.
        appKey = SDKInfoSyncAPI.getAppKey(activity);
    }

    @Test
    public void serverShowsTermsUntilUserAgreedToThatVersion() throws Exception {
        try (TipsServer server = new TipsServer(appKey)) {
            FatigueTestSupport.pointDomains(activity, "coreDomain", server.url());
            Dialog dialog = open(3);
            WebView content = dialog.findViewById(R.id.lib_tip_webview);
            // The shown content carries the version-3 marker served for version 3.
            assertTrue(shadowOf(content).getLastLoadData().data.contains("版本3"));
            dialog.findViewById(R.id.lib_tip_serveTerms_agreeButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("agree", answer.get());
            // Polls up to 250 times at 20 ms, about 5 s, until the server has recorded the agree
            // request. The next open(3) depends on that record.
            for (int i = 0; i < 250 && server.received(TipsServer.AGREE) == 0; i++) {
                Thread.sleep(20);
            }

            // Once version 3 is agreed, opening it again shows no dialog and answers agree at
            // once.
            assertEquals(null, open(3));
            assertEquals("agree", answer.get());
            // A newer version, 4, shows the dialog again, so agreeing to 3 does not cover 4.
            assertTrue(open(4).isShowing());
        }
    }

    @Test
    public void agreeUserTermIsRememberedOffline() throws Exception {
        UserTermApi.INSTANCE.init(activity, 4001, appKey, 3);
        UserTermApi.INSTANCE.agreeUserTerm();
        shadowOf(Looper.getMainLooper()).idle();
        // Going offline means the answer can only come from what agreeUserTerm stored locally.
        FatigueTestSupport.setOnline(activity.getApplication(), false);
        try {
            assertEquals(null, open(3));
            assertEquals("agree", answer.get());
        } finally {
            // Online state is set on the application and would leak into other tests, so it is
            // restored even when an assertion fails.
            FatigueTestSupport.setOnline(activity.getApplication(), true);
        }
    }

    /** Opens the terms in a new process for this version: the dialog shown, or null when answered at once. */
    private Dialog open(int version) throws Exception {
        // Without this reset, the static flag left by an earlier open would answer before any
        // server check.
        FatigueTestSupport.setStatic(UserTerm.class, "agreed", false);
        answer.set(null);
        // The dialog shown before this call is kept so a newly shown dialog can be told apart from
        // an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        UserTerm userTerm = new UserTerm();
        userTerm.configure(activity, 4001, appKey, version);
        userTerm.openUserTerm(activity, new IUserTermCallback() {
            @Override
            public void agree() {
                answer.set("agree");
            }

            @Override
            public void disagree() {
                answer.set("disagree");
            }
        });
        // The loop ends on an answer, on a new dialog, or after 250 rounds of 20 ms. Each round
        // idles the main looper so posted callbacks and dialogs can run.
        for (int i = 0; i < 250 && answer.get() == null && ShadowDialog.getLatestDialog() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
    }
}
