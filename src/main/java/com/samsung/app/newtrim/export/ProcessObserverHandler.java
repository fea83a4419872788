/*
 * Receives foreground-activity change notifications through the platform's IProcessObserver binder
 * interface and passes them to a ProcessObserverCallback on the main thread. newInstance loads the
 * IProcessObserver stub class by reflection and wraps a new handler in a dynamic proxy that
 * implements that class's interfaces; the proxy answers asBinder with this Binder. Incoming
 * transactions are decoded in onTransact, packed into a Bundle and posted to mHandler, which calls
 * the listener.
 */
package com.samsung.app.newtrim.export;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

class ProcessObserverHandler extends Binder implements IInterface,
		InvocationHandler {
	private static final String DESCRIPTOR = "android.app.IProcessObserver";
	private static final int TRANSACTION_onForegroundActivitiesChanged = 1;
	private ProcessObserverCallback mListener;
	/**
	 * Bound to the main looper, so the listener runs on the UI thread whichever binder thread
	 * received the call.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			switch (what) {
			case TRANSACTION_onForegroundActivitiesChanged:
				if (null != mListener) {
					Bundle data = (Bundle)msg.obj;
					int pid = data.getInt("pid");
					int uid = data.getInt("uid");
					// The foreground flag travels under the key importance, so onTransact and this
					// handler must use the same keys.
					boolean foregroundActivities = data.getBoolean("importance");
					mListener.onForegroundActivitiesChanged(pid, uid,
							foregroundActivities);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private ProcessObserverHandler(ProcessObserverCallback listener) {
		this.attachInterface(this, DESCRIPTOR);
		this.mListener = listener;
	}

	public static Object newInstance(ProcessObserverCallback listener) {
		Class<?> processObserver = getProcessObserverStubClass();
		// Implements the interfaces of the stub class, IProcessObserver among them, so the proxy
		// can be passed where that type is expected.
		return Proxy.newProxyInstance(processObserver.getClassLoader(),
				processObserver.getInterfaces(),
				new ProcessObserverHandler(listener));
	}

	public static Class<?> getProcessObserverStubClass() {
		Class<?> processObserver = null;
		try {
			processObserver = Class.forName("android.app.IProcessObserver$Stub");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return processObserver;
	}

	public static Class<?> getProcessObserverClass() {
		Class<?> processObserver = null;
		try {
			processObserver = Class.forName("android.app.IProcessObserver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return processObserver;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {

		// Only asBinder is answered; every other proxied method returns null.
		if (method.getName().equals("asBinder")) {
			return this.asBinder();
		}
		return null;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {

		switch (code) {

		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;

		case TRANSACTION_onForegroundActivitiesChanged: {
			data.enforceInterface(DESCRIPTOR);
			int pid = data.readInt();
			int uid = data.readInt();
			// Reads pid, uid and the flag as ints, in that order; a nonzero third int becomes
			// true.
			boolean foregroundActivities = 0 != data.readInt();
			Bundle bundle = new Bundle();
			bundle.putInt("pid", pid);
			bundle.putInt("uid", uid);
			bundle.putBoolean("importance", foregroundActivities);
			// Posting the message moves the work off the binder thread; onTransact returns true
			// without writing a reply.
			Message msg = Message.obtain(mHandler,
					TRANSACTION_onForegroundActivitiesChanged, bundle);
			msg.sendToTarget();
			return true;
		}
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}

	interface ProcessObserverCallback {
		void onForegroundActivitiesChanged(int pid, int uid,
				boolean foregroundActivities);
	}
}
