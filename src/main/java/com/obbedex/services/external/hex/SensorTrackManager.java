/*
 * Singleton wrapper whose setInterceptor passes the interceptor to its single SensorTrackApiProxy.
 * The instance is created when InstanceHolder is first initialized, normally by getInstance.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.bridge.SensorTrackApiProxy;

public class SensorTrackManager {
    private final SensorTrackApiProxy apiProxy = new SensorTrackApiProxy();

    public static SensorTrackManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SensorTrackManager() {
    }

    public void setInterceptor(SensorTrackInterceptor interceptor) {
        apiProxy.setSensorTrackInterceptor(interceptor);
    }

    public static class InstanceHolder {
        public static SensorTrackManager INSTANCE = new SensorTrackManager();
    }
}
