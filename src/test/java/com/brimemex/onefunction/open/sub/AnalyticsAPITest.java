/*
 * Checks two device probes through OneFunctionSDK.analyticsAPI with Robolectric's reported
 * hardware set to the Android emulator's "goldfish". getDeviceInfo answers synchronously in a map,
 * while identifyAndroidEmulator answers through a callback that the test awaits on the main
 * thread.
 */
package com.brimemex.onefunction.open.sub;

import static com.wellevia.framework.base.TestSupport.awaitOnMain;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brimemex.onefunction.open.OneFunctionSDK;
import com.wellevia.dfga.sdk.IDfgaCommonCallback;
import com.wellevia.dfga.sdk.bean.EmulatorInfo;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAPITest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceInfoAndEmulatorCheckReportEmulatorHardware() throws Exception {
        // The hardware is set before either probe runs, because both read it.
        ShadowBuild.setHardware("goldfish");
        // The map's hardwareName entry holds the code "100" rather than the raw hardware string.
        assertEquals("100", OneFunctionSDK.analyticsAPI().getDeviceInfo(app).get("hardwareName"));

        final AtomicReference<EmulatorInfo> result = new AtomicReference<>();
        OneFunctionSDK.analyticsAPI().identifyAndroidEmulator(app, new IDfgaCommonCallback<EmulatorInfo>() {
            @Override
            public void onCallback(EmulatorInfo info) {
                result.set(info);
            }
        });
        // awaitOnMain returns once the callback has set result; the emulator hardware must be
        // classed as TYPE_EMULATOR.
        assertEquals(EmulatorInfo.TYPE_EMULATOR, awaitOnMain(result).getType());
    }
}
