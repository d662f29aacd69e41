/*
 * Checks the pay-time minor-order check against a local OneSDK server: one logged-in account is
 * first treated as an adult and then flagged as a minor. Both PreOrderTask runs share one callback
 * that writes into a single list, so the final assertion checks the outcomes and their order
 * together. The minor run only ends once its tips dialog has been dismissed.
 */
package com.brimemex.onesdk.onesdkcore.task;

import static com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.api;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ProgressDialog;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.Recorder;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKTestSupport.ShadowMuMuApi;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.param.DefaultOrderParams;
import com.brimemex.onesdk.server.OneSDKServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The minor-order check that pay runs for a real-name minor account (pay asks the anti-addiction
 * part, not in this build yet, whether the user is one; the check itself is started here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMuMuApi.class, instrumentedPackages = "com.obbedex.services.external", qualifiers = "square")
public class PreOrderTaskTest {

    @Test
    public void minorIsShownTipsAndDeniedAdultPasses() throws Exception {
        try (OneSDKServer server = OneSDKTestSupport.server()) {
            Activity game = OneSDKTestSupport.start(server.url());
            Recorder recorder = OneSDKTestSupport.init(game);
            OneSDKTestSupport.login(recorder, "mumu-m");
            // Callbacks add entries in the order they fire, so "[allowed, denied]" also shows each
            // task answered once and in sequence.
            final List<String> results = new ArrayList<>();
            PreOrderTask.PreOrderCallback callback = new PreOrderTask.PreOrderCallback() {
                @Override
                public void onSuccess() {
                    results.add("allowed");
                }

                @Override
                public void onFail() {
                    results.add("denied");
                }
            };
            // The same params go to both tasks, so only the server's view of the user differs
            // between the runs.
            OneSDKOrderParams params = new OneSDKOrderParams();
            params.setProductId("p60");
            params.setPrice(600);
            params.setOrderNum("g-1");

            new PreOrderTask(game, params, new DefaultOrderParams(params), callback).start();
            // Waits for the first answer before flagging the user, so the first check runs while
            // the account still counts as an adult.
            OneSDKTestSupport.idleUntil(() -> !results.isEmpty());
            // Flags the logged-in user id as a minor on the server; the second check is expected
            // to deny.
            server.setMinor(api().onesdkGetUserId());
            new PreOrderTask(game, params, new DefaultOrderParams(params), callback).start();
            // Clicking while the progress dialog is still the latest would miss the tips dialog,
            // so this waits until something else is shown.
            OneSDKTestSupport.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
            OneSDKTestSupport.click(ShadowDialog.getLatestDialog(), "知道了");

            assertEquals("[allowed, denied]", results.toString());
        }
    }
}
