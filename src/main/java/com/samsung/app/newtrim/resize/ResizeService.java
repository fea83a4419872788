/*
 * Hosts the resize worker behind the binder interface. Each start call creates and starts a new
 * ResizeThread, replacing the held reference, so stop and alive queries reach only the latest one,
 * and destroying the service stops it too.
 */
package com.samsung.app.newtrim.resize;

import android.app.Service;
import android.content.Intent;
import android.os.RemoteException;

public class ResizeService extends Service {
	
	private ResizeThread eThread = null;
	
	
	@Override
	public IResizeService.Stub onBind(Intent intent) {
		
		return new IResizeService.Stub() {
			@Override
			public void startResize() throws RemoteException {
				eThread = new ResizeThread();
				eThread.start();
			}
			@Override
			public void stopResize() throws RemoteException {
				if(eThread != null)
					eThread.stopResize();
			}
			@Override
			public boolean isEThreadAlive() throws RemoteException {
				return eThread != null ? eThread.isAlive() : false;
			}	
		};
	}
	
	@Override
	public void onDestroy() {
		if (eThread != null)
			eThread.stopResize();
		super.onDestroy();
	}
}
