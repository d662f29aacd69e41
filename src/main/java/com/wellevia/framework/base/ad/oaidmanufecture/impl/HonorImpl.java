/*
 * Reads the OAID from an ID service with raw Binder transactions, and falls back to the inherited
 * HuaweiImpl lookup when that service cannot be bound. Once bound, it first asks whether tracking
 * is limited and fails if so; otherwise it reads the ID. Both queries write the same interface
 * descriptor and differ only in transaction code. A bind failure hands control to
 * fallbackToHuawei, which runs the parent's fetchOaid, so the result still arrives through succeed
 * or fail.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.impl;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.wellevia.framework.base.ad.AidlServiceManager;
import com.wellevia.framework.base.log.SdkLog;

public final class HonorImpl extends HuaweiImpl {
    /**
     * Separate from the parent's log tag, which is private there.
     */
    private static final String logTag2 = "---HonorImpl---";

    private static final String hnPackage = "com.hihonor.id";
    private static final String hnService = "com.hihonor.id.HnOaIdService";
    private static final String hnDescriptor = "com.hihonor.cloudservice.oaid.IOAIDService";
    /**
     * Remote codes on the descriptor's interface: 4 reads the ID and 5 reads the tracking-limit
     * flag.
     */
    private static final int oaidTransactionCode = 4;
    private static final int trackLimitTransactionCode = 5;

    @Override
    protected void fetchOaid() {
        Intent intent = new Intent(hnService);
        intent.setPackage(hnPackage);
        bindService(intent, new AidlServiceManager.AidlServiceConnection() {
            @Override
            public void bindSuccess(IBinder service) throws Exception {
                if (isTrackLimited(service)) {
                    // A limited result ends the lookup here; the fallback is used only for bind
                    // failures.
                    fail("Honor is OaidTrackLimited");
                } else {
                    succeed(queryOaid(service));
                }
            }

            @Override
            public void bindFail(String msg) {
                fallbackToHuawei(msg);
            }
        });
    }

    @Override
    public String getName() {
        return "Honor";
    }

    // Honor devices without the Honor ID service may still expose the Huawei identifiers.
    private void fallbackToHuawei(String serviceFailure) {
        SdkLog.debug(logTag2 + "Honor service unavailable, fallback to Huawei: " + serviceFailure);
        try {
            // Only exceptions the parent throws synchronously reach the catch below; failures from
            // the parent's own bind callback go straight to fail.
            super.fetchOaid();
        } catch (Exception e) {
            fail("Honor service unavailable: " + serviceFailure + "; Huawei fallback failed: "
                    + e.getMessage());
        }
    }

    private static boolean isTrackLimited(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(hnDescriptor);
            boolean handled = binder.transact(trackLimitTransactionCode, data, reply, 0);
            if (!handled) {
                throw new RemoteException("Honor tracking limit transaction was not handled");
            }
            // Rethrows any exception the service wrote into the reply before the flag is read.
            reply.readException();
            // Any nonzero int counts as limited, so 1 gives true and 0 gives false.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static String queryOaid(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(hnDescriptor);
            boolean handled = binder.transact(oaidTransactionCode, data, reply, 0);
            if (!handled) {
                throw new RemoteException("Honor OAID transaction was not handled");
            }
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
