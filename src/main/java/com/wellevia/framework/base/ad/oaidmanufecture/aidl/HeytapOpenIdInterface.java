/*
 * Client proxy that sends the package name, signature SHA-1 and type, in that order, as
 * transaction 1 to the HeyTap OpenID binder and returns the reply string.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.aidl;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * HeyTap OpenID 服务（com.heytap.openid.IOpenID）的客户端代理
 */
public interface HeytapOpenIdInterface {
    String getOpenId(String packageName, String signatureSha1, String type) throws RemoteException;

    final class Stub {
        private static final String DESCRIPTOR = "com.heytap.openid.IOpenID";

        public static HeytapOpenIdInterface asInterface(final IBinder binder) {
            return binder == null ? null : new HeytapOpenIdInterface() {
                @Override
                public String getOpenId(String packageName, String signatureSha1, String type) throws RemoteException {
                    // BinderCall writes the arguments one after another and a parcel is read by
                    // position, so swapping two of them changes what the service receives.
                    return BinderCall.readString(binder, DESCRIPTOR, 1, packageName, signatureSha1, type);
                }
            };
        }
    }
}
