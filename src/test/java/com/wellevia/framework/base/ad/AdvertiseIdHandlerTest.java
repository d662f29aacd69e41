/*
 * Runs AdvertiseIdHandler.getAdvertiseID end to end. fetch starts a MAIN_LAND lookup and returns
 * the reference its listener fills, and TestSupport.awaitOnMain runs the main looper until that
 * happens. The tests then check the result, the looper it arrived on, the OAID that CacheUtils
 * keeps, and the event sent to a local DfgaEventServer. The cases cover no vendor service, a
 * MIIT-first fetch that falls back to the vendor provider, and an answer that arrives after
 * TIME_OUT.
 */
package com.wellevia.framework.base.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Looper;

import com.wellevia.dfga.sdk.DfgaConfig;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.dfga.server.DfgaEventServer;
import com.wellevia.framework.base.TestSupport;
import com.wellevia.framework.base.device.OAIDSourceType;
import com.wellevia.framework.base.utils.CacheUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertiseIdHandlerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.clearIdMemoryCache();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Records the callback's looper together with the result, so a test can check which thread
     * delivered it.
     */
    private AtomicReference<AdvertiseIdListener.AdvertiseIdResult> fetch(final AtomicReference<Looper> looper) {
        final AtomicReference<AdvertiseIdListener.AdvertiseIdResult> result = new AtomicReference<>();
        AdvertiseIdHandler.getInstance().getAdvertiseID(app, BaseframeworkAccessType.MAIN_LAND, new AdvertiseIdListener() {
            @Override
            public void onResult(AdvertiseIdResult r) {
                looper.set(Looper.myLooper());
                result.set(r);
            }
        });
        return result;
    }

    @Test
    public void fetchWithoutVendorServiceFailsOnMainThread() throws Exception {
        AtomicReference<Looper> looper = new AtomicReference<>();
        AdvertiseIdListener.AdvertiseIdResult result = TestSupport.awaitOnMain(fetch(looper));

        assertFalse(result.isSuccess());
        // With no service bound, the reported source is still MiitService, the provider the
        // factory picks when nothing is cached.
        assertEquals("MiitService", result.getSource());
        assertSame(Looper.getMainLooper(), looper.get());
        // After the failed fetch, the cached OAID reads as the NULL placeholder.
        assertEquals("NULL", CacheUtils.getMiitOAID(app));
    }

    @Test
    public void miitFirstFetchFallsBackToVendorAndIsReportedToDfga() throws Exception {
        // The service returns a real OAID. The cached MIIT source makes the handler try MiitSDK
        // first, so the success is expected to come from the MiitService fallback.
        TestSupport.registerMsaService(app, "5f4e3d2c-1b0a-4958-8776-a5b4c3d2e1f0");
        CacheUtils.setOAIDSource(OAIDSourceType.MIIT);
        try (DfgaEventServer server = new DfgaEventServer()) {
            // DFGA is pointed at the local server, so this fetch's report can be read back from
            // it.
            DfgaPlatform.getInstance().initAppInfo(app, new DfgaConfig.Builder().setTaskId(12)
                    .setServerUrl(server.url()).build());
            // Events of earlier fetches may still be queued; only this fetch's event counts.
            long start = System.currentTimeMillis();

            AdvertiseIdListener.AdvertiseIdResult result = TestSupport.awaitOnMain(fetch(new AtomicReference<Looper>()));
            assertEquals("MiitService", result.getSource());

            // Waits up to 5000 ms for an oaidFetchResult event sent no earlier than start.
            JSONObject event = server.awaitEvent("oaidFetchResult", start, 5000);
            assertNotNull(event);
            // The event carries OaidStatsReporter.TYPE_OAID as taskId, not the 12 given to
            // DfgaConfig.
            assertEquals(OaidStatsReporter.TYPE_OAID, event.getInt("taskId"));
            JSONObject params = event.getJSONObject("params");
            // The params are strings, and success and fallback_used use "1" for true.
            assertEquals("miit_first", params.getString("strategy"));
            assertEquals("1", params.getString("success"));
            assertEquals("1", params.getString("fallback_used"));
        }
    }

    @Test
    public void resultAfterDeadlineTimesOutAndIsCommittedLate() throws Exception {
        String oaid = "0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0";
        TestSupport.registerMsaService(app, oaid);

        // fetch returns at once; the bound service's reply is handled only when the main looper is
        // idled.
        AtomicReference<AdvertiseIdListener.AdvertiseIdResult> pending = fetch(new AtomicReference<Looper>());
        // The service answers only when the main looper runs, which it does after the deadline.
        Thread.sleep(AdvertiseIdHandler.TIME_OUT + 100);
        // When the looper finally runs, TIME_OUT has passed, so the listener gets the Time out
        // failure even though the service does answer.
        AdvertiseIdListener.AdvertiseIdResult result = TestSupport.awaitOnMain(pending);

        assertFalse(result.isSuccess());
        assertEquals("Time out", result.getErrorMsg());
        // The late OAID is still written to the cache, possibly from another thread, so this polls
        // for it for up to 100 × 20 ms = 2 s.
        for (int i = 0; i < 100 && !oaid.equals(CacheUtils.getMiitOAID(app)); i++) {
            Thread.sleep(20);
        }
        assertEquals(oaid, CacheUtils.getMiitOAID(app));
    }
}
