// Stand-in for the host's optional shared library (com.obbedex.shared): its heartbeat manager.
// The library is not enabled here, so process() throws and the SDK's proxy beats locally.
package com.obbedex.shared.services.heart;

public class HeartBeatMgr {
    private static final HeartBeatMgr INSTANCE = new HeartBeatMgr();

    public static HeartBeatMgr getInstance() {
        return INSTANCE;
    }

    public void process() {
        throw new IllegalStateException("shared library not enabled");
    }
}
