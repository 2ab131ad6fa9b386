// Stand-in for Urban Airship's Logger (an outside push service): writes to the Android log.
package com.urbanairship;

import android.util.Log;

public class Logger {
	public static void info(String message) {
		Log.i("UALib", message);
	}
}
