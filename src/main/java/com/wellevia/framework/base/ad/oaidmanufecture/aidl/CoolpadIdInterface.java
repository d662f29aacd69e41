/*
 * Client proxy that sends getOaid as transaction 2 on the Coolpad device ID binder, with the
 * caller's package name as its only string argument.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.aidl;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * 酷派设备 ID 服务（com.coolpad.deviceidsupport.IDeviceIdManager）的客户端代理
 */
public interface CoolpadIdInterface {
    String getOaid(String packageName) throws RemoteException;

    final class Stub {
        private static final String DESCRIPTOR = "com.coolpad.deviceidsupport.IDeviceIdManager";

        /**
         * A null binder gives a null proxy, so callers must check the result. A non-null binder is
         * wrapped without any liveness check.
         */
        public static CoolpadIdInterface asInterface(final IBinder binder) {
            return binder == null ? null : new CoolpadIdInterface() {
                @Override
                public String getOaid(String packageName) throws RemoteException {
                    return BinderCall.readString(binder, DESCRIPTOR, 2, packageName);
                }
            };
        }
    }
}
