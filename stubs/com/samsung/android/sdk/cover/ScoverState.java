/*
 * Stand-in for the phone maker's flip-cover state: whether the cover is open.
 */
package com.samsung.android.sdk.cover;

public class ScoverState {

	private final boolean mSwitchState;

	ScoverState(boolean switchState) {
		mSwitchState = switchState;
	}

	/** True while the cover is open. */
	public boolean getSwitchState() {
		return mSwitchState;
	}
}
