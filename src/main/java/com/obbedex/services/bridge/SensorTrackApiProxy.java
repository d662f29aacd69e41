/*
 * Looks up the shared track manager once, at construction, and keeps it in a final field.
 * enableSharedLibrary needs both the global switch and that manager, and setSensorTrackInterceptor
 * hands the interceptor over only when both hold, logging a skip otherwise.
 */
package com.obbedex.services.bridge;

import android.util.Log;

import com.obbedex.services.external.hex.SensorTrackInterceptor;
import com.obbedex.shared.services.track.SensorTrackMgr;

/**
 * Hands the local tracker to the shared library's track manager, so that events the shared
 * library tracks go through this SDK's tracker. Without the shared library there is nothing to
 * hand it to: local events already go to the local tracker.
 */
public class SensorTrackApiProxy implements MuMuSharedProxy {
    private static final String TAG = "SensorTrackApiProxy";

    protected final SensorTrackMgr mSharedSensorTrackMgr;

    public SensorTrackApiProxy() {
        SensorTrackMgr sharedSensorTrackMgr = null;
        try {
            // If this lookup fails, the field stays null and the interceptor is never handed on.
            sharedSensorTrackMgr = SensorTrackMgr.getInstance();
            Log.w(TAG, "SensorTrackApiProxy: get shared SensorTrackMgr == " + sharedSensorTrackMgr);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mSharedSensorTrackMgr = sharedSensorTrackMgr;
    }

    @Override
    public boolean enableSharedLibrary() {
        // Both checks are needed: the global switch can be on while the lookup failed, and the
        // non-null field keeps setInterceptor below from being called on null.
        return MuMuSharedClient.isEnableSharedLibrary() && mSharedSensorTrackMgr != null;
    }

    public void setSensorTrackInterceptor(SensorTrackInterceptor interceptor) {
        if (enableSharedLibrary()) {
            try {
                mSharedSensorTrackMgr.setInterceptor(interceptor);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            Log.w(TAG, "setSensorTrackInterceptor: shared library not enabled, skip");
        }
    }
}
