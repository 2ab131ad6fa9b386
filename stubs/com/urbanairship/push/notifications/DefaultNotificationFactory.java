// Stand-in for Urban Airship's DefaultNotificationFactory: keeps the icon and colour it is set.
package com.urbanairship.push.notifications;

import android.content.Context;

public class DefaultNotificationFactory {
	private int smallIconId;
	private int color;

	public DefaultNotificationFactory(Context context) {
	}

	public void setSmallIconId(int id) {
		smallIconId = id;
	}

	public int getSmallIconId() {
		return smallIconId;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
