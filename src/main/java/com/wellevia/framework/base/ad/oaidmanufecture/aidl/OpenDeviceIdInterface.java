/*
 * Client proxy for the Huawei open device identifier binder. Transaction 1 returns the OAID
 * string. Transaction 2 returns the tracking-limit flag as an int, which BinderCall turns into a
 * boolean.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.aidl;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * 华为 OpenDeviceIdentifierService（com.uodis.opendevice.aidl.OpenDeviceIdentifierService）的客户端代理
 */
public interface OpenDeviceIdInterface {
    String getOaid() throws RemoteException;

    /**
     * True when the int in the reply is nonzero.
     */
    boolean isOaidTrackLimited() throws RemoteException;

    final class Stub {
        private static final String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";

        /**
         * A null binder gives a null proxy. Both methods share the one wrapped binder.
         */
        public static OpenDeviceIdInterface asInterface(final IBinder binder) {
            return binder == null ? null : new OpenDeviceIdInterface() {
                @Override
                public String getOaid() throws RemoteException {
                    return BinderCall.readString(binder, DESCRIPTOR, 1);
                }

                @Override
                public boolean isOaidTrackLimited() throws RemoteException {
                    return BinderCall.readBoolean(binder, DESCRIPTOR, 2);
                }
            };
        }
    }
}
