package com.sec.android.app.newtrim;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities, so that the call handling can tell whether the app is in
 * the foreground.
 */
public class AppLifeCycleHandler implements Application.ActivityLifecycleCallbacks {

	private static int mStartedActivities = 0;

	public static boolean isApplicationInForeground() {
		return mStartedActivities > 0;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		mStartedActivities++;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		mStartedActivities--;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
