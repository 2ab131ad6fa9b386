package com.cylevik.moblib.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static helpers for checking network state; holds no state of its own.
 */
public class NetworkUtils
{

	/**
	 * Check if internet connection is active.
	 *
	 * @return <code>true</code>if there is an active internet connection, <code>false</code> otherwise.
	 */
	public static boolean isInternetConnectionActive(final Context context)
	{
		// The system service lookup can return null, which is handled below.
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		//
		// No ConnectivityManager was found, we assume no active internet connection.
		//
		if (cm == null)
		{
			return false;
		}

		// No active network gives null, which counts as offline.
		final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null)
		{
			// Both checks must pass: a network can be available without being connected yet.
			return networkInfo.isAvailable() && networkInfo.isConnected();
		}

		return false;
	}
}
