// Stand-in for Urban Airship push (an outside push service, not rebuilt): takeOff makes the one airship
// and calls back with it at once; there is no push service behind it.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {
	public interface OnReadyCallback {
		void onAirshipReady(UAirship airship);
	}

	private static UAirship shared;
	private final Application application;

	private UAirship(Application application) {
		this.application = application;
	}

	public static synchronized void takeOff(Application application, OnReadyCallback callback) {
		if (shared == null) {
			shared = new UAirship(application);
			Logger.info("takeOff " + application.getPackageName());
		}
		if (callback != null) {
			callback.onAirshipReady(shared);
		}
	}

	public static UAirship shared() {
		return shared;
	}

	public PushManager getPushManager() {
		return PushManager.shared();
	}
}
