/*
 * Client proxy that sends transaction 3, with no arguments, on the MSA binder and returns the
 * reply string.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.aidl;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * MSA 设备 ID 服务（com.bun.lib.MsaIdInterface）的客户端代理
 */
public interface MsaIdInterface {
    String getOaid() throws RemoteException;

    final class Stub {
        private static final String DESCRIPTOR = "com.bun.lib.MsaIdInterface";

        /**
         * Returns null for a null binder instead of throwing.
         */
        public static MsaIdInterface asInterface(final IBinder binder) {
            return binder == null ? null : new MsaIdInterface() {
                @Override
                public String getOaid() throws RemoteException {
                    return BinderCall.readString(binder, DESCRIPTOR, 3);
                }
            };
        }
    }
}
