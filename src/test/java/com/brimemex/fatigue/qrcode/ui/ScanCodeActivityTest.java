/*
 * Checks that ScanCodeActivity, opened through its static start method, passes scanned text
 * straight to the caller and then finishes. The intent it started is taken from the shadow
 * application and used to build the activity. The activity's QRResolve dialog fragment then
 * receives the simulated scan.
 */
package com.brimemex.fatigue.qrcode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.os.Looper;

import com.brimemex.fatigue.FatigueTestSupport;
import com.brimemex.fatigue.qrcode.open.IScanResultCallback;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {

    @Test
    public void scannedTextIsReturnedAndActivityCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FatigueTestSupport.prepareCamera(app);
        final AtomicReference<String> result = new AtomicReference<>();
        ScanCodeActivity.start(app, 4001, "key", new IScanResultCallback() {
            @Override
            public void onScanResult(String codeType, String codeLink) {
                result.set(codeType + " " + codeLink);
            }
        });
        ScanCodeActivity activity = Robolectric.buildActivity(ScanCodeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("QRResolve");

        FatigueTestSupport.scan(dialog.getView(), "https://example.org/event");
        // result is read without waiting, so the callback fires during the scan call itself; text
        // the scanner doesn't recognise comes back as type other.
        assertEquals("other https://example.org/event", result.get());
        // Whether the activity is finishing is checked only after the main looper has run its
        // queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
