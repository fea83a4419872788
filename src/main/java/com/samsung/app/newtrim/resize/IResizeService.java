/*
 * Defines a three-call binder contract for starting, stopping and polling a resize job, with the
 * Stub and Proxy halves that carry those calls across a Binder. A caller turns an IBinder into the
 * interface with asInterface. Each Proxy method writes the interface token into a Parcel,
 * transacts with the matching code and reads the reply. On the service side, onTransact checks the
 * token, runs the local method and writes back any result, so both halves must agree on the
 * descriptor and the codes.
 */
package com.samsung.app.newtrim.resize;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResizeService extends IInterface {

	public static abstract class Stub extends Binder implements IResizeService {

		private static final String DESCRIPTOR = "com.samsung.app.newtrim.resize.IResizeService"; /* name of the interface */
		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION, and Proxy and onTransact both
		 * switch on these constants, so reordering them changes which method a call reaches.
		 */
		static final int TRANSACTION_startResize = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_stopResize = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_isEThreadAlive = IBinder.FIRST_CALL_TRANSACTION + 2;
		private static class Proxy implements IResizeService {
			private IBinder mRemote;
			Proxy(IBinder remote) {
				mRemote = remote;
			}
			public IBinder asBinder() {
				return mRemote;
			}
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			public void startResize() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_startResize, data, reply, 0);
					// readException rethrows an exception the remote side wrote into the reply, so
					// remote failures surface here instead of returning silently.
					reply.readException();
				} finally {
					// Recycling in finally returns both parcels to the pool even when transact or
					// readException throws.
					reply.recycle();
					data.recycle();
				}
			}
			public void stopResize() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_stopResize, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean isEThreadAlive() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isEThreadAlive, data, reply, 0);
					reply.readException();
					// The boolean travels as an int, and any nonzero value reads as true, matching
					// the 1 or 0 written in onTransact.
					_result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
		}
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}
		public static IResizeService asInterface(IBinder obj) {
			if ((obj==null)) {
				return null;
			}
			// A binder that lives in this process answers with its own interface object, which is
			// returned directly so calls skip marshalling; otherwise a Proxy wraps it.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof IResizeService))) {
				return ((IResizeService)iin);
			}
			return new Proxy(obj);
		}
		public IBinder asBinder() {
			return this;
		}
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case TRANSACTION_startResize: {
					data.enforceInterface(DESCRIPTOR);
					startResize();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_stopResize: {
					data.enforceInterface(DESCRIPTOR);
					stopResize();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_isEThreadAlive: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = isEThreadAlive();
					reply.writeNoException();
					reply.writeInt(((_result)?(1):(0)));
					return true;
				}
				case IBinder.INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
	public void startResize() throws RemoteException;
	public void stopResize() throws RemoteException;
	public boolean isEThreadAlive() throws RemoteException;
}
