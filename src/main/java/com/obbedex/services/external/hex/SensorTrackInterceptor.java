/*
 * One callback per tracked event, carrying its name and JSON properties.
 */
package com.obbedex.services.external.hex;

import org.json.JSONObject;

/**
 * Receives the events that the host's shared library tracks, so they go out through this SDK's
 * tracker (set with SensorTrackManager.setInterceptor).
 */
public interface SensorTrackInterceptor {
    void track(String eventName, JSONObject properties);
}
