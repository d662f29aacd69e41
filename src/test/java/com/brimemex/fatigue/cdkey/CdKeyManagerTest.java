/*
 * Runs the activation-code flows against a local ExtensionServer that answers with a fixed prompt
 * and refuses every code. The dialog test checks the prompt text and that a refused code reaches
 * both the callback and a toast. It also checks that the dialog stays open. The headless test
 * checks the query, exchange and qualification answers in turn, waiting for each before the next.
 */
package com.brimemex.fatigue.cdkey;

import static com.wellevia.framework.base.TestSupport.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brimemex.fatigue.FatigueTestSupport;
import com.brimemex.fatigue.cdkey.net.bean.UserActiveQualification;
import com.brimemex.fatigue.cdkey.open.IExchangeActCodeCallback;
import com.brimemex.fatigue.cdkey.open.IOpenCdkeyCetifyCallback;
import com.brimemex.fatigue.cdkey.open.IPreQueryActCodeCallback;
import com.brimemex.fatigue.cdkey.open.IQueryActCodeCallback;
import com.brimemex.fatigue.server.ExtensionServer;
import com.brimemex.persona5x.R;
import com.wellevia.sdkinfosync.SDKInfoSyncAPI;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Activation is a licence check: the stand-in refuses every code, so no path here passes it. */
@RunWith(RobolectricTestRunner.class)
public class CdKeyManagerTest {
    private Activity activity;
    private String appKey;
    private ExtensionServer server;

    @Before
    public void setUp() throws Exception {
        // A started activity is needed so the dialog has a window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        appKey = SDKInfoSyncAPI.getAppKey(activity);
        // The server is created first so its url can be written into the core domain list. The
        // account is signed in after that, for the requests to read.
        server = new ExtensionServer(appKey, "女神异闻录");
        FatigueTestSupport.pointDomains(activity, "coreDomain", server.url());
        FatigueTestSupport.signIn("u1", "token");
    }

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so the server is always closed.
        server.close();
    }

    @Test
    public void activationDialogShowsServerPromptAndStaysOpenAfterRefusedCode() throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        CdKeyManager.INSTANCE.openCdKeyCertify(activity, 4001, 7, appKey, new IOpenCdkeyCetifyCallback() {
            @Override
            public void cdkeyPass(int code, String msg) {
                result.set("pass " + code);
            }

            @Override
            public void cdkeyFail(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        // The input shows once the server has answered that this user needs a code.
        FatigueTestSupport.idleUntil(() -> inputShown(ShadowDialog.getLatestDialog()));
        // Read again after the wait, so this is the dialog whose input became visible.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("本服需要激活码才能进入，请输入激活码",
                ((TextView) dialog.findViewById(R.id.lib_fatigue_cdkey_info_text)).getText().toString());

        ((EditText) dialog.findViewById(R.id.lib_fatigue_cdkey_input_edit)).setText("ACT-2024-0001");
        dialog.findViewById(R.id.lib_fatigue_cdkey_confirm_button).performClick();
        // The callback builds code then message, so this checks both the refusal code 30001 and
        // its text.
        assertEquals("30001 激活码无效或已被使用", awaitOnMain(result));
        assertEquals("激活码无效或已被使用", ShadowToast.getTextOfLatestToast());
        // Checked last: the refusal must not have dismissed the dialog.
        assertTrue(dialog.isShowing());
    }

    private static boolean inputShown(Dialog dialog) {
        // Before the server answers, the layout may be absent or hidden. Both count as not shown.
        View input = dialog.findViewById(R.id.lib_fatigue_cdkey_layout);
        return input != null && input.getVisibility() == View.VISIBLE;
    }

    @Test
    public void headlessQueryExchangeAndQualificationReportServerAnswer() throws Exception {
        final AtomicReference<String> query = new AtomicReference<>();
        // Each call is awaited before the next starts, so the server sees the three requests one
        // at a time.
        CdKeyManager.INSTANCE.queryActCode(activity, 4001, appKey, 7, new IQueryActCodeCallback() {
            @Override
            public void onQuerySuccess(boolean needActCode, int code, String prompt) {
                query.set("need " + needActCode);
            }

            @Override
            public void onQueryFail(int code, String msg) {
                query.set(code + " " + msg);
            }
        });
        assertEquals("need true", awaitOnMain(query));

        final AtomicReference<String> exchange = new AtomicReference<>();
        CdKeyManager.INSTANCE.exchangeActCode(activity, 4001, appKey, 7, "ACT-2024-0001", new IExchangeActCodeCallback() {
            @Override
            public void onExchangeSuccess() {
                exchange.set("exchanged");
            }

            @Override
            public void onExchangeFail(int code, String msg) {
                exchange.set(code + " " + msg);
            }
        });
        // The code used in the dialog test is refused here too, with the same code and message.
        assertEquals("30001 激活码无效或已被使用", awaitOnMain(exchange));

        final AtomicReference<String> qualification = new AtomicReference<>();
        CdKeyManager.INSTANCE.preQueryActCode(activity, 4001, appKey, 7, new IPreQueryActCodeCallback() {
            @Override
            public void onQuerySuccess(UserActiveQualification result) {
                qualification.set(result.getOpenActCode() + " " + result.getActivated());
            }

            @Override
            public void onQueryFail(int code, String msg) {
                qualification.set(code + " " + msg);
            }
        });
        // Prints getOpenActCode then getActivated, so this expects 1 and 0 respectively.
        assertEquals("1 0", awaitOnMain(qualification));
    }
}
