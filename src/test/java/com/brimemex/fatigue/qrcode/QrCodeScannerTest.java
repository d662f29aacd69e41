/*
 * Tests QrCodeScanner's two entry points, scan-login and scan-and-return, against a local
 * ExtensionServer. setUp signs in u1, prepares the shadow camera and grants CAMERA permission. A
 * scan is simulated by handing text to the view of the dialog fragment shownDialog() finds. The
 * login test first asks QrValueApi for a PC-login code, scans it, waits for the confirm dialog and
 * clicks it. It then checks that the server bound the code to u1.
 */
package com.brimemex.fatigue.qrcode;

import static com.wellevia.framework.base.TestSupport.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.widget.TextView;

import com.brimemex.fatigue.FatigueTestSupport;
import com.brimemex.fatigue.qrcode.open.IScanLoginCallback;
import com.brimemex.fatigue.qrcode.open.IScanResultCallback;
import com.brimemex.fatigue.qrcode.open.QrValueApi;
import com.brimemex.fatigue.qrcode.ui.QRCodeConfirmDialog;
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

/** The camera is Robolectric's shadow camera; each scan hands the decoded text to the scanner's callback. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeScannerTest {
    private Activity activity;
    private String appKey;
    private ExtensionServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        appKey = SDKInfoSyncAPI.getAppKey(activity);
        server = new ExtensionServer(appKey, "女神异闻录");
        FatigueTestSupport.pointDomains(activity, "coreDomain", server.url());
        FatigueTestSupport.signIn("u1", "token");
        FatigueTestSupport.prepareCamera(activity);
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        // QrCodeScanner comes from getInstance, so each test sets the app id and key on it again
        // before launching a scan.
        QrCodeScanner.getInstance().setParams(4001, appKey);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void pcLoginQrScannedOnPhoneIsCheckedAndConfirmed() throws Exception {
        final AtomicReference<String> qrValue = new AtomicReference<>();
        QrValueApi.geQrCode(activity, 4001, appKey, new IScanResultCallback() {
            @Override
            public void onScanResult(String value, String message) {
                qrValue.set(value);
            }
        });
        // The value issued here is the one scanned below; the one_ prefix shows the issued code is
        // for PC login rather than other scanned text.
        assertTrue(awaitOnMain(qrValue).startsWith("one_"));

        final AtomicReference<Boolean> loggedIn = new AtomicReference<>();
        QrCodeScanner.getInstance().launchScanLogin(activity, new IScanLoginCallback() {
            @Override
            public void iScanLoginCallback(boolean isSuccess) {
                loggedIn.set(isSuccess);
            }
        });
        // The fragment shown at this point is the scan dialog opened by launchScanLogin; feeding
        // it the issued value starts the check against the server.
        FatigueTestSupport.scan(shownDialog().getView(), qrValue.get());
        // The confirm dialog is shown only after the check answers, so the looper runs until it is
        // the fragment on top.
        FatigueTestSupport.idleUntil(() -> shownDialog() instanceof QRCodeConfirmDialog);
        DialogFragment confirm = shownDialog();
        // The game name shown comes from the server built in setUp.
        assertEquals("女神异闻录", ((TextView) confirm.getView().findViewById(R.id.lib_zxing_login_game_name)).getText().toString());

        // Clicking the login layout confirms the login: the callback gets true, and the server
        // records u1 against the scanned code.
        confirm.getView().findViewById(R.id.lib_zxing_login_layout).performClick();
        assertEquals(Boolean.TRUE, awaitOnMain(loggedIn));
        assertEquals("u1", server.boundUser(qrValue.get()));
    }

    @Test
    public void scannedTextNotFromThePcClientIsRefusedUnasked() throws Exception {
        // No callback is passed. The refusal shows up as the content of a common dialog, and the
        // CHECK_QR counter staying at zero shows the text was turned down without asking the
        // server.
        QrCodeScanner.getInstance().launchScanLogin(activity, null);
        FatigueTestSupport.scan(shownDialog().getView(), "https://example.org/event");
        TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lib_common_content);
        assertEquals("客户端不支持扫描此二维码，请下载正确的PC端或移动端进行扫码", content.getText().toString());
        assertEquals(0, server.received(ExtensionServer.CHECK_QR));
    }

    @Test
    public void scanAndReturnGivesCampaignCodeToTheGame() throws Exception {
        // A code the server issues with type "1" comes back from resolveScanResult as codeType
        // activity, with the scanned text as its link.
        String campaign = server.issueQr("1");
        final AtomicReference<String> result = new AtomicReference<>();
        QrCodeScanner.getInstance().resolveScanResult(activity, new IScanResultCallback() {
            @Override
            public void onScanResult(String codeType, String codeLink) {
                result.set(codeType + " " + codeLink);
            }
        });
        FatigueTestSupport.scan(shownDialog().getView(), campaign);
        assertEquals("activity " + campaign, awaitOnMain(result));
    }

    /** The dialog fragment shown last on the activity. */
    private DialogFragment shownDialog() {
        // Runs pending transactions first, so fragments committed by show() are attached. The loop
        // keeps the last added DialogFragment in the manager's list, and the result is null if
        // there is none.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment shown = null;
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.isAdded()) {
                shown = (DialogFragment) fragment;
            }
        }
        return shown;
    }
}
