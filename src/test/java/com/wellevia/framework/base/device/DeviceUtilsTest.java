/*
 * Covers the device id helpers in DeviceUtils, DeviceUtilsExtra and CacheUtils. The cases read an
 * id stored on external storage, create a random v2 id when the cached adid is a placeholder, take
 * the fetched OAID as the device id, choose DFGA's udid, and check the cached getters and setters.
 * setUp clears the static id cache and mounts external storage with write permission, so the id
 * file path can be used.
 */
package com.wellevia.framework.base.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.wellevia.framework.base.TestSupport;
import com.wellevia.framework.base.ad.BaseframeworkAccessType;
import com.wellevia.framework.base.utils.CacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.clearIdMemoryCache();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void readsStoredIdFromFileWithoutCreatingOne() throws Exception {
        // With no file and nothing cached, getDeviceUUID returns an empty string and does not
        // create an id.
        assertEquals("", DeviceUtils.getDeviceUUID(app));

        // Writes the id where getDeviceUUID reads it: SDK/.DEVICE/.device under external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "SDK/.DEVICE");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, ".device"));
        out.write("file-id-1234".getBytes(StandardCharsets.UTF_8));
        out.close();

        assertEquals("file-id-1234", DeviceUtils.getDeviceUUID(app));
        // Reading the file also copies the id into the CORE_DEVICE preferences under
        // CORE_DEVICE_UUID_NEW.
        assertEquals("file-id-1234", app.getSharedPreferences("CORE_DEVICE", 0).getString("CORE_DEVICE_UUID_NEW", null));
    }

    @Test
    public void createsRandomIdWhenCachedAdidIsPlaceholder() {
        // The NULL placeholder adid is not used as the device id.
        DeviceUtilsExtra.setAdid(app, "NULL");

        String id = DeviceUtils.getDeviceUUID_v2(app);

        // The generated id is 32 lowercase hex characters.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        // The first id is kept: a second call and CacheUtils.readDeviceId both return the same
        // value.
        assertEquals(id, DeviceUtils.getDeviceUUID_v2(app));
        assertEquals(id, CacheUtils.readDeviceId(app));
    }

    @Test
    public void deviceIdAfterOaidFetchIsTheFetchedOaid() throws Exception {
        final String oaid = "5a1b2c3d-4e5f-6071-8293-a4b5c6d7e8f9";
        TestSupport.registerMsaService(app, oaid);
        final AtomicReference<String> deviceId = new AtomicReference<>();

        // The callback form fetches the OAID through the registered service and reports it as the
        // device id once the main looper has run.
        DeviceUtils.getDeviceUUID(app, BaseframeworkAccessType.MAIN_LAND, new DeviceUtils.OnGetDeviceUUIDCallback() {
            @Override
            public void onResult(String id) {
                deviceId.set(id);
            }
        });

        assertEquals(oaid, TestSupport.awaitOnMain(deviceId));
        assertEquals(oaid, DeviceUtils.getOAID(app));
    }

    @Test
    public void dfgaUdidPrefersRealOaidThenAdId() {
        // When the OAID is the placeholder, the ad id is used; when the ad id is null, the second
        // id is used.
        CacheUtils.setMiitOAID(app, "NULL");
        assertEquals("ad-id-1", DeviceUtils.getDfgaUdid(app, "ad-id-1", "af-id-1"));
        assertEquals("af-id-1", DeviceUtils.getDfgaUdid(app, null, "af-id-1"));

        // A real OAID beats both ids and is returned without its surrounding spaces.
        CacheUtils.setMiitOAID(app, " 0123abcd-oaid ");
        assertEquals("0123abcd-oaid", DeviceUtils.getDfgaUdid(app, "ad-id-1", "af-id-1"));
    }

    @Test
    public void cachedGettersAndSetters() {
        // Before anything is set, VAID and the MIIT error code read NULL and the existing device
        // UUID is null.
        assertEquals("NULL", DeviceUtils.getVAID(app));
        assertEquals("NULL", DeviceUtilsExtra.getCoreMiitErrorCode(app));
        assertNull(DeviceUtilsExtra.getExistDeviceUUID(app));

        CacheUtils.setMiitVAID(app, "vaid-5678");
        DeviceUtilsExtra.setAdid(app, "adid-9012");
        // DeviceUtils.setOAIDSource and CacheUtils.getOAIDSource share one stored source.
        DeviceUtils.setOAIDSource(OAIDSourceType.MANUFACTURER);
        CacheUtils.setNdid(app, "ndid-3456");

        assertEquals("vaid-5678", DeviceUtilsExtra.getMiitVAID(app));
        assertEquals("adid-9012", CacheUtils.getAdid(app));
        assertEquals(OAIDSourceType.MANUFACTURER, CacheUtils.getOAIDSource());
        // getExistDeviceUUID returns the ndid set through CacheUtils.
        assertEquals("ndid-3456", DeviceUtilsExtra.getExistDeviceUUID(app));
        // getOldDeviceUUID is not empty even though no id was stored for it.
        assertNotEquals("", DeviceUtilsExtra.getOldDeviceUUID(app));
    }
}
