/*
 * Client proxy that sends transaction 3, with no arguments, on the Freeme IdsSupplier binder and
 * returns the string from the reply.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.aidl;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Freeme 设备 ID 服务（com.android.creator.IdsSupplier）的客户端代理
 */
public interface FreemeIdInterface {
    String getOaid() throws RemoteException;

    final class Stub {
        private static final String DESCRIPTOR = "com.android.creator.IdsSupplier";

        /**
         * A null binder yields a null proxy rather than an exception.
         */
        public static FreemeIdInterface asInterface(final IBinder binder) {
            return binder == null ? null : new FreemeIdInterface() {
                @Override
                public String getOaid() throws RemoteException {
                    return BinderCall.readString(binder, DESCRIPTOR, 3);
                }
            };
        }
    }
}
