/*
 * Stand-in for the phone maker's flip-cover manager. It keeps the registered listeners and hands
 * each of them the new state when the cover opens or closes. There is no cover sensor here:
 * setCoverState is the device's side, called where the sensor would report.
 */
package com.samsung.android.sdk.cover;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScoverManager {

	public interface StateListener {
		void onCoverStateChanged(ScoverState state);
	}

	private static final List<StateListener> sListeners = new CopyOnWriteArrayList<StateListener>();

	public ScoverManager(Context context) {
	}

	public void registerListener(StateListener listener) {
		if (!sListeners.contains(listener)) {
			sListeners.add(listener);
		}
	}

	public void unregisterListener(StateListener listener) {
		sListeners.remove(listener);
	}

	/** The device side: the cover has opened (true) or closed (false). */
	public static void setCoverState(boolean open) {
		ScoverState state = new ScoverState(open);
		for (StateListener listener : sListeners) {
			listener.onCoverStateChanged(state);
		}
	}
}
