/*
 * Declares a binder interface for controlling an export service and implements both of its sides
 * by hand. Stub runs in the service: onTransact checks the interface token, maps each transaction
 * code to one of the four methods and writes the result into the reply. Proxy runs in the client:
 * each method writes the token, sends its code, then reads back the exception status and the
 * result. asInterface returns the local object when the binder lives in the same process, and a
 * Proxy otherwise.
 */
package com.samsung.app.newtrim.export;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IExportService extends IInterface {

	void startExport() throws RemoteException;

	void stopExport() throws RemoteException;

	boolean isEThreadAlive() throws RemoteException;

	int getExportProgress() throws RemoteException;

	public abstract class Stub extends Binder implements IExportService {
		/**
		 * Both sides must agree on this token and on the codes below; enforceInterface rejects
		 * calls whose token differs.
		 */
		private static final String DESCRIPTOR = "com.samsung.app.newtrim.export.IExportService";
		static final int TRANSACTION_startExport = 1;
		static final int TRANSACTION_stopExport = 2;
		static final int TRANSACTION_isEThreadAlive = 3;
		static final int TRANSACTION_getExportProgress = 4;

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface finds it within
			// the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IExportService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null)) && (iin instanceof IExportService)) {
				return (IExportService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's interface-descriptor query with DESCRIPTOR.
			case Stub.INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_isEThreadAlive: {
				data.enforceInterface(DESCRIPTOR);
				boolean enabled = isEThreadAlive();
				reply.writeNoException();
				// Booleans travel as ints, 1 for true and 0 for false; Proxy treats any nonzero
				// value as true.
				reply.writeInt((enabled) ? 1 : 0);
				return true;
			}
			case TRANSACTION_startExport: {
				data.enforceInterface(DESCRIPTOR);
				startExport();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stopExport: {
				data.enforceInterface(DESCRIPTOR);
				stopExport();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getExportProgress: {
				data.enforceInterface(DESCRIPTOR);
				int progress = getExportProgress();
				reply.writeNoException();
				reply.writeInt(progress);
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IExportService {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void startExport() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes the call synchronous, so the reply holds the outcome when
					// transact returns; readException rethrows a failure from the service side.
					mRemote.transact(TRANSACTION_startExport, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Parcels come from a pool and are recycled even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void stopExport() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_stopExport, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isEThreadAlive() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isEThreadAlive, _data, _reply,
							0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getExportProgress() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getExportProgress, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

		}
	}
}
