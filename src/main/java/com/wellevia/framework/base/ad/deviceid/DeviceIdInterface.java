/*
 * Binder interface for asking another process for a device ID and whether it supports one, laid
 * out as a standard stub and proxy pair. DeviceIdStub serves calls by code, DeviceIdProxy sends
 * them through a remote binder, and DeviceIdDefault answers null and false.
 */
package com.wellevia.framework.base.ad.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceIdInterface extends IInterface {

	String getDeviceId() throws RemoteException;

	boolean isSupported() throws RemoteException;

	abstract class DeviceIdStub extends Binder implements DeviceIdInterface {

		static final int TRANSACTION_getDeviceId = 1;
		static final int TRANSACTION_isSupported = 2;
		/**
		 * Interface token written by the proxy and checked by onTransact; it must equal the remote
		 * service's descriptor.
		 */
		private static final String DESCRIPTOR = "com.zui.deviceidservice.IDeviceidInterface";

		public DeviceIdStub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Same-process binders return the local object, others get a proxy; null gives null.
		 */
		public static DeviceIdInterface asInterface(IBinder obj) {
			if (obj == null) return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return (iin != null && iin instanceof DeviceIdInterface) ? (DeviceIdInterface) iin : new DeviceIdProxy(obj);
		}

		public static DeviceIdInterface getDefaultImpl() {
			return DeviceIdProxy.sDefaultImpl;
		}

		/**
		 * Keeps only the first non-null implementation; later calls return false.
		 */
		public static boolean setDefaultImpl(DeviceIdInterface impl) {
			if (DeviceIdProxy.sDefaultImpl == null && impl != null) {
				DeviceIdProxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Each case returns as soon as the reply is written; any other code falls through to
			// Binder's own handling.
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_getDeviceId:
					data.enforceInterface(DESCRIPTOR);
					String _result = this.getDeviceId();
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				case TRANSACTION_isSupported:
					data.enforceInterface(DESCRIPTOR);
					boolean _result2 = this.isSupported();
					reply.writeNoException();
					reply.writeInt(_result2 ? 1 : 0);
					return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class DeviceIdProxy implements DeviceIdInterface {
			public static DeviceIdInterface sDefaultImpl;
			private IBinder remote;

			DeviceIdProxy(IBinder remote) {
				this.remote = remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String getDeviceId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);

					// When the remote does not handle the code and a default is set, the default
					// answers; the return inside try still runs finally, so both parcels are
					// recycled.
					boolean _status = remote.transact(DeviceIdStub.TRANSACTION_getDeviceId, data, reply, 0);
					if (!_status && DeviceIdStub.getDefaultImpl() != null) {
						return DeviceIdStub.getDefaultImpl().getDeviceId();
					}
					reply.readException();
					_result = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			@Override
			public boolean isSupported() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);

					boolean _status = remote.transact(DeviceIdStub.TRANSACTION_isSupported, data, reply, 0);
					if (!_status && DeviceIdStub.getDefaultImpl() != null) {
						return DeviceIdStub.getDefaultImpl().isSupported();
					}
					reply.readException();
					// Any nonzero int in the reply reads as supported.
					_result = 0 != reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
		}


	}

	/**
	 * A no-op implementation that setDefaultImpl can take, so unhandled calls yield null and
	 * false.
	 */
	public class DeviceIdDefault implements DeviceIdInterface {
		@Override
		public String getDeviceId() throws RemoteException {
			return null;
		}

		@Override
		public boolean isSupported() throws RemoteException {
			return false;
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
