/*
 * Checks the heartbeat schedule by advancing the main looper's clock. After an SMS login the
 * server has seen some beats; three idle minutes must add exactly three more, and after logout
 * three more minutes must add none. idleMinutes runs the main looper's delayed tasks for the span
 * and then settles, so the beats reach the server before they are counted.
 */
package com.obbedex.services.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {

    private static void idleMinutes(int minutes) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        SdkTestSupport.settle();
    }

    @Test
    public void heartbeatGoesOutEveryMinuteWhileLoggedInAndStopsAtLogout() throws Exception {
        SdkTestSupport sdk = new SdkTestSupport();
        try {
            sdk.init();
            int uid = Integer.parseInt(sdk.smsLogin("13800000017").getUid());
            SdkTestSupport.settle();
            // The baseline is taken after login has settled, because some beats may already have
            // gone out; only the difference is asserted.
            int beats = sdk.server.heartbeats(uid);
            assertTrue(beats > 0);
            idleMinutes(3);
            assertEquals(beats + 3, sdk.server.heartbeats(uid));
            MuMuApi.getInstance().logout(sdk.game);
            idleMinutes(3);
            assertEquals(beats + 3, sdk.server.heartbeats(uid));
        } finally {
            // Closed in finally because this class has no @After.
            sdk.close();
        }
    }
}
