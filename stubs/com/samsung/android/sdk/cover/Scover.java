/*
 * Stand-in for the phone maker's flip-cover SDK, a device feature that no registry serves. It
 * stands for a device that has a flip cover; ScoverManager keeps the listeners and hands them the
 * cover's state.
 */
package com.samsung.android.sdk.cover;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Scover {

	/** The flip cover, the one feature this device has. */
	private static final int COVER = 1;

	private boolean mInitialized = false;

	public void initialize(Context context) throws SsdkUnsupportedException {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		mInitialized = true;
	}

	public boolean isFeatureEnabled(int type) {
		return mInitialized && type == COVER;
	}
}
