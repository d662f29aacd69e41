/*
 * A lazily created singleton that numbers floating-ball taps and reports each one as a
 * FloatingBallTap event. Both methods synchronize on the instance, so threads cannot race on the
 * counter.
 */
package com.obbedex.services.external.hex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts the floating ball taps since the last ball click and reports each one with the page it
 * opens.
 */
public class TapTracker {
    private int tapCount;

    public static TapTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private TapTracker() {
    }

    public synchronized void reset() {
        tapCount = 0;
    }

    public synchronized void recordTap(String tapType, String url) {
        // The count rises before the event is sent, so the first tap after reset() reports
        // tap_count 1.
        tapCount++;
        JSONObject properties = new JSONObject();
        try {
            properties.put("tap_type", tapType);
            properties.put("url", url);
            properties.put("tap_count", tapCount);
        } catch (JSONException e) {
            // A failed put is only logged, and the event is still tracked with whatever properties
            // were set before it.
            Logger.error(e);
        }
        AnalyticsTracker.getInstance().track("FloatingBallTap", properties);
    }

    private static class InstanceHolder {
        private static final TapTracker INSTANCE = new TapTracker();
    }
}
