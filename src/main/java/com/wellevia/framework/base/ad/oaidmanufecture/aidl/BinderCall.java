/*
 * Performs one blocking Binder call in the AIDL wire layout and unpacks a single string or boolean
 * from the reply. Both public readers delegate to transact. It writes the interface token and the
 * string arguments, sends the call and checks the reply's exception header. The readers then only
 * read the payload and recycle the reply.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 按 AIDL 约定发起一次调用：先写接口描述符，再写字符串参数，回包先读异常头再读结果。
 */
public final class BinderCall {

    private BinderCall() {
    }

    /**
     * Returns the reply's string. The reply is recycled in every case, even when reading throws.
     */
    public static String readString(IBinder binder, String descriptor, int code, String... args)
            throws RemoteException {
        Parcel reply = transact(binder, descriptor, code, args);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    /**
     * Reads an int and treats any nonzero value as true, which is how AIDL encodes a boolean.
     */
    static boolean readBoolean(IBinder binder, String descriptor, int code) throws RemoteException {
        Parcel reply = transact(binder, descriptor, code);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    /**
     * On success the caller owns the returned reply and must recycle it. On failure the reply is
     * recycled here before the exception is rethrown. The request parcel is recycled either way.
     */
    private static Parcel transact(IBinder binder, String descriptor, int code, String... args)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            for (String arg : args) {
                data.writeString(arg);
            }
            // Flags 0 make this a two-way call, so the reply is filled in when transact returns.
            binder.transact(code, data, reply, 0);
            // Throws the remote side's exception if the header reports one, before any payload is
            // read.
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
