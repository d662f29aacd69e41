/*
 * Tests DfgaPlatform, the singleton that reports events and runs device checks. After initAppInfo
 * points it at a local DfgaEventServer, uploaded events and network errors must arrive there with
 * the config's app fields and the caller's params. initAppInfo must come before the uploads, since
 * they use its config, the server URL included. A second test fakes emulator hardware and expects
 * the device info and the emulator check, in both synchronous and callback form, to report it.
 */
package com.wellevia.dfga.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.wellevia.dfga.sdk.bean.EmulatorInfo;
import com.wellevia.dfga.server.DfgaEventServer;
import com.wellevia.framework.base.TestSupport;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DfgaPlatformTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initThenUploadEventsToConfiguredServer() throws Exception {
        // try-with-resources closes the local server even when an assertion fails.
        try (DfgaEventServer server = new DfgaEventServer()) {
            // Passed to awaitEvent together with a 5000 ms limit, to select only events sent after
            // this point.
            long start = System.currentTimeMillis();
            DfgaPlatform.getInstance().initAppInfo(app, new DfgaConfig.Builder().setTaskId(12).setAppId(7)
                    .setChannelId(3).setTaskVersion("6.3.0").setAccessType(AccessType.MAIN_LAND)
                    .setServerUrl(server.url()).build());

            // The map becomes the event's params object on the server.
            DfgaPlatform.getInstance().uploadEvent(app, 12, "FatigueInitSDK", Collections.singletonMap("uid", "u1"));
            // Network errors take the same upload path under the event name netError, with the
            // status string in params.httpStatus.
            DfgaPlatform.getInstance().uploadNetError(app, 12, "https://api.example/x", "500", "7", "volley", "",
                    new HashMap<String, String>());

            // Uploads are asynchronous, so the test waits up to 5000 ms for each event to reach
            // the server.
            JSONObject event = server.awaitEvent("FatigueInitSDK", start, 5000);
            assertNotNull(event);
            assertEquals(7, event.getInt("appId"));
            assertEquals("6.3.0", event.getString("taskVersion"));
            assertEquals("u1", event.getJSONObject("params").getString("uid"));
            // The udid is filled in by the platform, not by the caller, and must not be empty.
            assertFalse(event.getString("udid").isEmpty());
            JSONObject netError = server.awaitEvent("netError", start, 5000);
            assertNotNull(netError);
            assertEquals("500", netError.getJSONObject("params").getString("httpStatus"));
        }
    }

    @Test
    public void emulatorHardwareIsReportedSyncAndAsync() throws Exception {
        // From here on, Robolectric reports this hardware name through Build.HARDWARE.
        ShadowBuild.setHardware("goldfish");

        HashMap<String, String> info = DfgaPlatform.getInstance().getDeviceInfo(app);
        // hardwareName is reported as 100 here, and the same value appears in the ext info JSON of
        // the emulator result.
        assertEquals("100", info.get("hardwareName"));
        assertEquals("1", info.get("sensorCount"));
        EmulatorInfo sync = DfgaPlatform.getInstance().identifyAndroidEmulator(app);
        assertEquals(EmulatorInfo.TYPE_EMULATOR, sync.getType());
        assertEquals("100", new JSONObject(sync.getExtInfo()).getString("hardwareName"));

        final AtomicReference<EmulatorInfo> async = new AtomicReference<>();
        // The callback form runs the same check and delivers its result later; the AtomicReference
        // carries the result out of the callback.
        DfgaPlatform.getInstance().identifyAndroidEmulator(app, new IDfgaCommonCallback<EmulatorInfo>() {
            @Override
            public void onCallback(EmulatorInfo result) {
                async.set(result);
            }
        });
        // TestSupport.awaitOnMain waits until the callback has filled the reference, then returns
        // its value.
        assertEquals(EmulatorInfo.TYPE_EMULATOR, TestSupport.awaitOnMain(async).getType());
    }
}
