/*
 * Binder interface for reading an advertising ID and a limit-ad-tracking flag, possibly from
 * another process. AdvertisingIdStub is the service side: asInterface returns either the local
 * object or a proxy, and onTransact unpacks each call code and writes the reply.
 * AdvertisingIdProxy is the client side. It writes the interface token and arguments into a Parcel
 * and reads the reply, falling back to a process-wide default implementation when the remote does
 * not handle a code. AdvertisingIdDefault is a no-op implementation that returns null and false.
 */
package com.wellevia.framework.base.ad.adid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
    String getAdvertisingId() throws RemoteException;

    boolean queryLimitAdTracking(boolean param) throws RemoteException;

    public abstract class AdvertisingIdStub extends Binder implements AdvertisingIdService {
        /**
         * Must match the remote service's descriptor exactly; the service's enforceInterface
         * rejects a call whose token differs.
         */
        private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

        /**
         * Call codes must agree with the remote side: 1 is getAdvertisingId, 2 is
         * queryLimitAdTracking.
         */
        static final int TRANSACTION_getAdvertisingId = 1;
        static final int TRANSACTION_queryLimitAdTracking = 2;

        public AdvertisingIdStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder in this process gives the stub itself, registered
         * through attachInterface, and any other binder is wrapped in a proxy.
         */
        public static AdvertisingIdService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof AdvertisingIdService))) {
                return (AdvertisingIdService) iin;
            }
            return new AdvertisingIdStub.AdvertisingIdProxy(obj);
        }

        public static AdvertisingIdService getDefaultImpl() {
            return AdvertisingIdStub.AdvertisingIdProxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each known code checks the token, writes the no-exception header and then the
            // result, with booleans sent as int 1 or 0; unknown codes go to Binder's default
            // handling.
            boolean result = true;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                case TRANSACTION_getAdvertisingId:
                    data.enforceInterface(DESCRIPTOR);
                    String advertisingId = getAdvertisingId();
                    reply.writeNoException();
                    reply.writeString(advertisingId);
                    break;
                case TRANSACTION_queryLimitAdTracking:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the boolean argument as an int, nonzero meaning true, matching the
                    // proxy's 1 or 0.
                    boolean res = queryLimitAdTracking(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(res ? 1 : 0);
                    break;
                default:
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }

        /**
         * Only the first non-null implementation is kept; later calls return false.
         */
        public static boolean setDefaultImpl(AdvertisingIdService impl) {
            boolean result;
            if ((AdvertisingIdStub.AdvertisingIdProxy.sDefaultImpl == null) &&
                    (impl != null)) {
                AdvertisingIdStub.AdvertisingIdProxy.sDefaultImpl = impl;
                result = true;
            } else {
                result = false;
            }
            return result;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class AdvertisingIdProxy implements AdvertisingIdService {
            public static AdvertisingIdService sDefaultImpl;
            private IBinder remote;

            AdvertisingIdProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public boolean queryLimitAdTracking(boolean param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res;
                try {
                    data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    data.writeInt(param ? 1 : 0);
                    // transact returns false when the remote does not handle the code; only then,
                    // and only if a default is set, does the default answer. Otherwise
                    // readException rethrows any exception the remote wrote before the int is
                    // read.
                    if ((!remote.transact(TRANSACTION_queryLimitAdTracking, data, reply, 0)) &&
                            (getDefaultImpl() != null)) {
                        res = getDefaultImpl().queryLimitAdTracking(param);
                    } else {
                        reply.readException();
                        res = reply.readInt() != 0;
                    }
                } finally {
                    // Recycled in finally so both pooled parcels go back even when readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getAdvertisingId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String res;
                try {
                    data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    if ((!remote.transact(TRANSACTION_getAdvertisingId, data, reply, 0)) &&
                            (AdvertisingIdStub.getDefaultImpl() != null)) {
                        res = AdvertisingIdStub.getDefaultImpl().getAdvertisingId();
                    } else {
                        reply.readException();
                        res = reply.readString();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}

    }

    /**
     * Can be passed to setDefaultImpl so unhandled calls give null and false; asBinder returns
     * null because there is no binder behind it.
     */
    public class AdvertisingIdDefault implements AdvertisingIdService {
        @Override
        public String getAdvertisingId() throws RemoteException {
            return null;
        }

        @Override
        public boolean queryLimitAdTracking(boolean limitAdTracking) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
