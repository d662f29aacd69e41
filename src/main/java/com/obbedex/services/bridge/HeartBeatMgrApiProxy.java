/*
 * Forwards heartbeat processing to a shared-library HeartBeatMgr singleton when one is available
 * and enabled, and otherwise to the local HeartBeatManager. A Throwable from the shared call falls
 * back to the local one.
 */
package com.obbedex.services.bridge;

import android.util.Log;

import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.shared.services.heart.HeartBeatMgr;

public class HeartBeatMgrApiProxy implements MuMuSharedProxy {
    private static final String TAG = "HeartBeatMgrApiProxy";

    protected final HeartBeatMgr mSharedHeartBeatMgr;
    protected final HeartBeatManager mHeartBeatMgr;

    public HeartBeatMgrApiProxy(HeartBeatManager heartBeatMgr) {
        mHeartBeatMgr = heartBeatMgr;
        // If getInstance throws, the field stays null and enableSharedLibrary returns false for
        // this proxy.
        HeartBeatMgr sharedHeartBeatMgr = null;
        try {
            sharedHeartBeatMgr = HeartBeatMgr.getInstance();
            Log.w(TAG, "HeartBeatMgrApiProxy: get shared HeartBeatMgr == " + sharedHeartBeatMgr);
        }catch (Throwable e) {
            e.printStackTrace();
        }
        mSharedHeartBeatMgr = sharedHeartBeatMgr;
    }

    @Override
    public boolean enableSharedLibrary() {
        // The shared path needs both the global switch and a singleton obtained at construction
        // time.
        return MuMuSharedClient.isEnableSharedLibrary() && mSharedHeartBeatMgr!=null;
    }

    public void process() {
        if (enableSharedLibrary()) {
            try {
                mSharedHeartBeatMgr.process();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // The local manager runs after a shared failure, so one heartbeat may be handled
                // partly by each implementation.
                mHeartBeatMgr.process();
            }
        } else {
            mHeartBeatMgr.process();
        }
    }

}
