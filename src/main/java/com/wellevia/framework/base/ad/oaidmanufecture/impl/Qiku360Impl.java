/*
 * Reads the OAID by two routes. It first looks up a system service named qikuid through the hidden
 * ServiceManager.getService by reflection. If found, it reads a string with transaction 4, sending
 * no interface token. Only when that yields nothing usable, or throws, does it bind the AIDL
 * service by action and package. That route reads the ID with transaction 2, which writes the
 * descriptor and checks the reply for a remote exception.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.impl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.wellevia.framework.base.StringValidator;
import com.wellevia.framework.base.ad.AidlServiceManager;
import com.wellevia.framework.base.ad.OaidProviderBase;
import com.wellevia.framework.base.log.SdkLog;

public final class Qiku360Impl extends OaidProviderBase {
    private static final String qikuPackage = "com.qiku.id";
    private static final String qikuAction = "qiku.service.action.id";
    private static final String qikuDescriptor = "com.qiku.id.IOAIDInterface";
    private static final String serviceName = "qikuid";
    private static final int oaidTransactionCode = 2;
    private static final int legacyTransactionCode = 4;

    @Override
    public String getName() {
        return "360UI";
    }

    @Override
    protected void fetchOaid() throws Exception {
        // Try the system service first, then fall back to binding the AIDL service.
        IBinder service = null;
        try {
            // Any reflection failure is swallowed here and leaves service null, so only the bind
            // below is used.
            service = getLegacyService();
        } catch (Exception ignored) {
        }

        if (service != null) {
            try {
                String oaid = readLegacyOaid(service);
                // Validity is judged on the trimmed value, but the untrimmed value is reported;
                // for example, " abc " passes and is reported with its spaces. An invalid value
                // falls through to the bind without logging.
                if (!StringValidator.isInvalidString(oaid != null ? oaid.trim() : null)) {
                    succeed(oaid);
                    return;
                }
            } catch (Exception e) {
                // Errors from the legacy read only log a warning and fall through to the bind.
                SdkLog.warn("360 legacy OAID failed, fallback to AIDL: " + e.getMessage());
            }
        }

        Intent intent = new Intent(qikuAction);
        intent.setPackage(qikuPackage);
        bindService(intent, new AidlServiceManager.AidlServiceConnection() {
            @Override
            public void bindSuccess(IBinder binder) throws Exception {
                succeed(readOaid(binder));
            }

            @Override
            public void bindFail(String msg) {
                fail(msg);
            }
        });
    }

    @SuppressLint({"PrivateApi", "DiscouragedPrivateApi"})
    private static IBinder getLegacyService() throws Exception {
        Class<?> serviceManager = Class.forName("android.os.ServiceManager");
        java.lang.reflect.Method getService = serviceManager.getDeclaredMethod("getService", String.class);
        Object binder = getService.invoke(null, serviceName);
        return (IBinder) binder;
    }

    private static String readLegacyOaid(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // No interface token is written and readException is not called, so the reply is read
            // as a bare string.
            boolean handled = binder.transact(legacyTransactionCode, data, reply, 0);
            if (!handled) {
                throw new RemoteException("360 legacy OAID transaction was not handled");
            }
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static String readOaid(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(qikuDescriptor);
            boolean handled = binder.transact(oaidTransactionCode, data, reply, 0);
            if (!handled) {
                throw new RemoteException("360 OAID transaction was not handled");
            }
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
