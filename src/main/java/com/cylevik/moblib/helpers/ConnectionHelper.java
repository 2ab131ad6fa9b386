/*
 * Reports whether the activity's active network exists, is available and is connected, logging
 * under the activity's class name when it is not.
 */
package com.cylevik.moblib.helpers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

/**
 * 
 * This helper check internet connection and returns a boolean value of
 * connected or not.
 * 
 */

public class ConnectionHelper {

	public static boolean checkInternetConnection(Activity activity, boolean shouldFinishIfDisconnected) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The null test must come first because getActiveNetworkInfo returns null when no network
		// is active, and && stops before isAvailable would be called on it.
		if ((cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isAvailable()) && (cm.getActiveNetworkInfo().isConnected())) {
			return true;
		} else {
			Log.v(activity.getLocalClassName(), ("Internet Connection Not Present"));
			return false;
		}
	}

}
