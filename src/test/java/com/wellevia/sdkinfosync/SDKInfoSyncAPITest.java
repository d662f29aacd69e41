/*
 * Checks SDKInfoSyncAPI's getters against the config file shipped with the test resources. The
 * cases cover the app id and key, the area, per-SDK param arrays, channel and user values before
 * OneSDK init, the trimmed uchannel, and emulator detection through DFGA. The last test resets
 * ConfigFileReader's static loaded flag to show the fallback values when no config file is read.
 */
package com.wellevia.sdkinfosync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.wellevia.dfga.sdk.bean.EmulatorInfo;
import com.wellevia.sdkinfosync.internal.ConfigFileReader;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SDKInfoSyncAPITest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appIdAndKeyComeFromShippedConfig() {
        assertEquals("4001", SDKInfoSyncAPI.getAppId(app));
        // Only the key's length is checked: 32 characters.
        assertEquals(32, SDKInfoSyncAPI.getAppKey(app).length());
    }

    @Test
    public void paramsAndArraysComeFromShippedConfig() {
        assertEquals("laohu", SDKInfoSyncAPI.getArea(app));
        assertEquals(SDKInfoSyncAPI.Area.MAINLAND, SDKInfoSyncAPI.isMainland(app));
        // Params are looked up by SDK and by key, here oneSdk's coreDomain.
        assertArrayEquals(new String[] {"https://apidev.gamesvc.example"},
                SDKInfoSyncAPI.ConfigFile.getSDKParamArray(app, "oneSdk", "coreDomain"));
        assertEquals(3, SDKInfoSyncAPI.ConfigFile.getSDKParamArray(app, "oneSdk", "fatigueDomain").length);
        // An unknown key gives an empty array, not null.
        assertEquals(0, SDKInfoSyncAPI.ConfigFile.getSDKParamArray(app, "oneSdk", "none").length);
    }

    @Test
    public void channelAndUserComeFromOneSdkBeforeInit() {
        // OneSDK's channel class is present: ids wait for init, the sub-channel is the channel's own.
        assertEquals(0, SDKInfoSyncAPI.getChannelId(app));
        // The sub-channel already reads 172 before init, while the ids and names stay 0 or empty.
        assertEquals(172, SDKInfoSyncAPI.getSubChannelId(app));
        assertEquals("", SDKInfoSyncAPI.getChannelName());
        assertEquals("", SDKInfoSyncAPI.getUserId(app));
        assertEquals("", SDKInfoSyncAPI.getUserToken(app));
    }

    @Test
    public void uchannelIsStoredTrimmed() {
        SDKInfoSyncAPI.Input.setUchannel(" u-17 ");
        // A null after a real value leaves the earlier value in place, so null does not clear it.
        SDKInfoSyncAPI.Input.setUchannel(null);
        assertEquals("u-17", SDKInfoSyncAPI.getUchannel());
    }

    @Test
    public void emulatorIsIdentifiedThroughDfga() {
        // With goldfish hardware, DFGA classifies the device as an emulator and fills in extra
        // info.
        ShadowBuild.setHardware("goldfish");
        SISEmulatorInfo info = SDKInfoSyncAPI.identifyEmulator(app);
        assertEquals(EmulatorInfo.TYPE_EMULATOR, info.getType());
        assertFalse(info.getExtInfo().isEmpty());
    }

    @Test
    public void withoutConfigFileValuesComeFromConfigStore() throws Exception {
        // loaded is static, so it is set through reflection; FALSE makes the reader behave as if
        // there were no config file.
        Field loaded = ConfigFileReader.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.set(null, Boolean.FALSE);
        try {
            // The flat keys (oneSDKConfig_appId, …) are resources; none ship, so each getter falls back.
            assertEquals("", SDKInfoSyncAPI.getAppId(app));
            assertEquals(0, SDKInfoSyncAPI.ConfigFile.getSDKParamArray(app, "oneSdk", "coreDomain").length);
        } finally {
            // Setting the flag back to null lets the next read load the file again, which the
            // final assert relies on.
            loaded.set(null, null);
        }
        assertEquals("4001", SDKInfoSyncAPI.getAppId(app));
    }
}
