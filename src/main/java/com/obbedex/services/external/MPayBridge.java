/*
 * Holds one MPayBridgeImpl behind a lazily created singleton, exposes it, and forwards executor
 * registration to it. Also provides a Callback adapter that hands plugin results to an
 * MPayBridgeImpl.OnResult.
 */
package com.obbedex.services.external;

import com.obbedex.services.core.MPayBridgeImpl;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.plugin.MPayPluginExecutor;

public final class MPayBridge {

    private final MPayBridgeImpl impl = new MPayBridgeImpl();

    private static MPayBridge sInstance = null;

    public static MPayBridge getInstance() {
        if (sInstance == null) {
            synchronized (MPayBridgeImpl.class) {
                if (sInstance == null) {
                    sInstance = new MPayBridge();
                }
            }
        }
        return sInstance;
    }

    public final MPayBridgeImpl getImpl() {
        return impl;
    }

    public void registerExecutor(MPayPluginExecutor exec) {
        getImpl().registerExecutor(exec);
    }

    /**
     * Delivers at most one result: after the first invoke the listener reference is cleared, so
     * later invocations are ignored and the listener can be garbage collected.
     */
    public static final class NCallback implements Callback {
        private MPayBridgeImpl.OnResult mCallback;

        public NCallback(MPayBridgeImpl.OnResult callback) {
            this.mCallback = callback;
        }

        @Override
        public void invoke(int errorCode, String data) {
            if (null != mCallback) {
                mCallback.onResult(errorCode, data);
            }
            mCallback = null;
        }
    }

}
