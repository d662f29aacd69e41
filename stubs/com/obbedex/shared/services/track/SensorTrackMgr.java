// Stand-in for the host's optional shared library (com.obbedex.shared): its analytics track
// manager, which would route the shared library's events through this SDK's interceptor. The
// library is not enabled here, so setInterceptor throws.
package com.obbedex.shared.services.track;

import com.obbedex.services.external.hex.SensorTrackInterceptor;

public class SensorTrackMgr {
    private static final SensorTrackMgr INSTANCE = new SensorTrackMgr();

    public static SensorTrackMgr getInstance() {
        return INSTANCE;
    }

    public void setInterceptor(SensorTrackInterceptor interceptor) {
        throw new IllegalStateException("shared library not enabled");
    }
}
