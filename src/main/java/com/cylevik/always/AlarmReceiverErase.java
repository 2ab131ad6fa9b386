package com.cylevik.always;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Removes the alarm notification when the erase alarm fires.
 */
public class AlarmReceiverErase extends BroadcastReceiver {

	/**
	 * Handles the erase alarm by clearing the alarm notification, which shares id 1 with whatever
	 * posted it; changing either id breaks the pairing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("alram","ERASE ALARM RECEIVED !!!!!");
		NotificationManager notificationManager =
		        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification with id 1, if there is one.
		notificationManager.cancel(1);
	}
	
}
