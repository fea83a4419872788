/*
 * Registers an AppLifeCycleHandler for activity lifecycle callbacks when the application is
 * created.
 */
package com.sec.android.app.newtrim;

import android.app.Application;

public class TrimApplication extends Application {

	@Override
	public void onCreate() {
		registerActivityLifecycleCallbacks(new AppLifeCycleHandler());
	}
}
