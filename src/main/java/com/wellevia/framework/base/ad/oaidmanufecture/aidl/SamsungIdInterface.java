/*
 * Client proxy that sends transaction 1, with no arguments, on the Samsung device ID binder and
 * returns the reply string.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.aidl;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * 三星设备 ID 服务（com.samsung.android.deviceidservice.IDeviceIdService）的客户端代理
 */
public interface SamsungIdInterface {
    String getOaid() throws RemoteException;

    final class Stub {
        private static final String DESCRIPTOR = "com.samsung.android.deviceidservice.IDeviceIdService";

        /**
         * Callers must handle a null result, which a null binder produces.
         */
        public static SamsungIdInterface asInterface(final IBinder binder) {
            return binder == null ? null : new SamsungIdInterface() {
                @Override
                public String getOaid() throws RemoteException {
                    return BinderCall.readString(binder, DESCRIPTOR, 1);
                }
            };
        }
    }
}
