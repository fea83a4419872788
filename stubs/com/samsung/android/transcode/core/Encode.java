/*
 * Stand-in for the phone maker's transcoder library, which ships only on its phones and which no
 * registry serves. See EncodeVideo for what it does and does not do.
 */
package com.samsung.android.transcode.core;

public abstract class Encode {

	public interface EncodeEventListener {
		void onStarted();

		void onCompleted();
	}

	protected EncodeEventListener mListener;

	public void setProgressUpdateListener(EncodeEventListener listener) {
		mListener = listener;
	}
}
