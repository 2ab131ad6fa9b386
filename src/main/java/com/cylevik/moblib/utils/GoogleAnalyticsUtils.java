package com.cylevik.moblib.utils;

import android.content.Context;

import com.cylevik.always.AlwaysApp;

/**
 * Hands analytics events to the application, which owns the tracker.
 */
public class GoogleAnalyticsUtils {

	/**
	 * The application context must be an AlwaysApp, or the cast throws ClassCastException.
	 */
	public static void analyticsSendEvent(Context context, String category, String action, String label, long value) {
		((AlwaysApp) context.getApplicationContext()).sendEvent(category, action, label, value);
	}
}
