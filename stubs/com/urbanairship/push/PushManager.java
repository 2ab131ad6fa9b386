// Stand-in for Urban Airship's PushManager (no push service here): keeps what it is set and logs it.
package com.urbanairship.push;

import com.urbanairship.Logger;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

public class PushManager {
	private static final PushManager instance = new PushManager();
	private DefaultNotificationFactory notificationFactory;
	private boolean pushEnabled;

	public static PushManager shared() {
		return instance;
	}

	public void setNotificationFactory(DefaultNotificationFactory factory) {
		notificationFactory = factory;
	}

	public DefaultNotificationFactory getNotificationFactory() {
		return notificationFactory;
	}

	public void setPushEnabled(boolean enabled) {
		pushEnabled = enabled;
		Logger.info("push enabled: " + enabled);
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}

	/** No device registration exists without the push service. */
	public String getGcmId() {
		return null;
	}
}
