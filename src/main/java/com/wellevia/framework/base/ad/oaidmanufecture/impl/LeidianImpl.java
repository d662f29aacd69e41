/*
 * Reads the OAID from a service bound by action inside one package, using a hand-written Binder
 * call instead of an AIDL proxy. readLeidianOaid writes the interface token, sends transaction 3
 * and reads a string reply. The connection callback passes that string to succeed, or the bind
 * error to fail.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.impl;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.wellevia.framework.base.ad.AidlServiceManager;
import com.wellevia.framework.base.ad.OaidProviderBase;

public final class LeidianImpl extends OaidProviderBase {
    private static final String ldPackage = "com.android.flysilkworm";
    private static final String ldAction = "com.android.flysilkworm.ldoaid";
    private static final String ldDescriptor = "com.android.flysilkworm.ldoaid";
    private static final int oaidTransactionCode = 3;

    @Override
    public String getName() {
        return "LEIDIAN";
    }

    @Override
    protected void fetchOaid() {
        Intent intent = new Intent(ldAction);
        intent.setPackage(ldPackage);
        bindService(intent, new AidlServiceManager.AidlServiceConnection() {
            @Override
            public void bindSuccess(IBinder service) throws Exception {
                String oaid = readLeidianOaid(service);
                succeed(oaid);
            }

            @Override
            public void bindFail(String msg) {
                fail(msg);
            }
        });
    }

    private static String readLeidianOaid(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ldDescriptor);
            // Flags 0 makes this a blocking two-way call. A false return means the remote side did
            // not handle the code, and it is turned into an exception.
            boolean handled = binder.transact(oaidTransactionCode, data, reply, 0);
            if (!handled) {
                throw new RemoteException("Leidian OAID transaction was not handled");
            }
            // Rethrows any exception the service wrote into the reply, so the string is read only
            // after a clean reply header.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels come from the shared pool and go back in finally, whether or not the
            // call threw.
            reply.recycle();
            data.recycle();
        }
    }
}
