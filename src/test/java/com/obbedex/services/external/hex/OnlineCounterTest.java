/*
 * Checks that online time since login is sent as an OnlineTime event with the user id and the
 * seconds counted, once the game activity pauses.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obbedex.services.external.SdkTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OnlineCounterTest {

    /** The first online-time event tracked since start. */
    private static JSONObject online(SdkTestSupport sdk, long start) {
        for (JSONObject event : sdk.server.events("OnlineTime")) {
            if (event.optLong("time") >= start) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void timeInTheGameIsReportedEachIntervalAndSentWhenTheGameLeaves() throws Exception {
        final SdkTestSupport sdk = new SdkTestSupport();
        final long start = System.currentTimeMillis(); // events of earlier tests may still wait to be sent
        try {
            sdk.init();
            String uid = sdk.smsLogin("13800000019").getUid();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(7)); // the interval (5 minutes) and more
            // Pausing the game sends the counted event, which the test then waits for.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(sdk.game);
            SdkTestSupport.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return online(sdk, start) != null;
                }
            });
            JSONObject online = online(sdk, start).getJSONObject("properties");
            assertEquals(uid, online.getString("user_id"));
            // The interval gives 300 ≤ online_time < 360 seconds, one 5-minute span plus a little.
            assertTrue(online.getLong("online_time") >= 300 && online.getLong("online_time") < 360);
        } finally {
            sdk.close();
        }
    }
}
