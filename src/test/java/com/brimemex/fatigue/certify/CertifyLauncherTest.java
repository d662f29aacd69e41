package com.brimemex.fatigue.certify;

import static com.wellevia.framework.base.TestSupport.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brimemex.fatigue.FatigueTestSupport;
import com.brimemex.fatigue.certify.callback.RealNameCallback;
import com.brimemex.fatigue.certify.open.ISetCertifyIntentCallback;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.server.FatigueServer;
import com.brimemex.persona5x.R;
import com.wellevia.sdkinfosync.SDKInfoSyncAPI;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CertifyLauncherTest {

    @Test
    public void dialogRefusesEmptyNameThenUploadsIdentity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String appKey = SDKInfoSyncAPI.getAppKey(activity);
        try (FatigueServer server = new FatigueServer(appKey, 3600)) {
            FatigueTestSupport.pointDomains(activity, "fatigueDomain", server.url());
            final AtomicReference<String> result = new AtomicReference<>();
            final AtomicReference<FatigueManageBaseInfo> info = new AtomicReference<>();
            CertifyLauncher.launch(activity, "1.0", "6.3.0", 2, 4001, appKey, 1, "u1", "token", "请先实名",
                    new ISetCertifyIntentCallback() {
                        @Override
                        public void onCertifyResult(int code, String msg) {
                            result.set(code + " " + msg);
                        }
                    }, new RealNameCallback() {
                        @Override
                        public void onResult(int code, String msg, FatigueManageBaseInfo bean) {
                            info.set(bean);
                        }
                    });
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("请先实名", ((TextView) dialog.findViewById(R.id.lib_fatigue_certify_tips)).getText().toString());

            ((EditText) dialog.findViewById(R.id.lib_fatigue_certify_id_number)).setText("110101199001011234");
            dialog.findViewById(R.id.lib_fatigue_certify_submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
            assertEquals(0, server.received(FatigueServer.SAVE_IDENTIFICATION));

            ((EditText) dialog.findViewById(R.id.lib_fatigue_certify_name)).setText("张三");
            dialog.findViewById(R.id.lib_fatigue_certify_submit).performClick();
            assertEquals("0 实名认证成功", awaitOnMain(result));
            assertEquals(1, info.get().getRealUser());
            assertEquals(1, info.get().getAccountType());
            assertFalse(dialog.isShowing());
            assertEquals(1, server.received(FatigueServer.SAVE_IDENTIFICATION));
        }
    }
}
