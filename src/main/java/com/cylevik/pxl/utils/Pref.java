/*
 * Keeps the tracker's persistent state in one private SharedPreferences file: a generated user id,
 * whether the install was reported, the last recorded version code, a token, an install time and
 * the pending install and update request urls. Every accessor fetches the preferences again from
 * the Context it is given, and every write uses commit, so the value is written to disk before the
 * call returns. Removing a key, not storing null, is how each value goes back to its default.
 */
package com.cylevik.pxl.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The tracker's own preferences, read from the Context each call.
 */
public class Pref {
	/**
	 * Renaming this file name or any key below orphans the values already saved under the old name
	 * on existing installs.
	 */
	private static final String PREF_NAME = "com.cylevik.pxl";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_INSTALL_SENT = "install_sent";
	private static final String KEY_APP_VERSION = "app_version";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_INSTALL_TIME = "install_time";
	private static final String KEY_INSTALL_REQUEST = "install_request";
	private static final String KEY_UPDATE_REQUEST = "update_request";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** Makes the user id on first use. */
	public static void init(Context context) {
		// Calling this early fixes the user id before any request reads it.
		getUserId(context);
	}

	public static String getUserId(Context context) {
		String id = prefs(context).getString(KEY_USER_ID, null);
		if(id == null) {
			// Made once and stored; every later call returns the stored value, so the id stays the
			// same until the app's data is cleared.
			id = UUID.randomUUID().toString();
			prefs(context).edit().putString(KEY_USER_ID, id).commit();
		}
		return id;
	}

	public static boolean wasInstallSent(Context context) {
		return prefs(context).getBoolean(KEY_INSTALL_SENT, false);
	}

	public static void setInstallSent(Context context, boolean sent) {
		prefs(context).edit().putBoolean(KEY_INSTALL_SENT, sent).commit();
	}

	/** @return the recorded version code, -1 when none */
	public static int getAppVersion(Context context) {
		// -1 tells "never recorded" apart from a real version code, which Android requires to be
		// positive.
		return prefs(context).getInt(KEY_APP_VERSION, -1);
	}

	public static void setAppVersion(Context context, int version) {
		prefs(context).edit().putInt(KEY_APP_VERSION, version).commit();
	}

	public static boolean isTokenAvailable(Context context) {
		String token = getToken(context);
		// An empty stored string counts as no token, the same as a missing one.
		return token != null && token.length() > 0;
	}

	public static String getToken(Context context) {
		return prefs(context).getString(KEY_TOKEN, null);
	}

	public static void setToken(Context context, String token) {
		prefs(context).edit().putString(KEY_TOKEN, token).commit();
	}

	public static void dumpToken(Context context) {
		// Removing the key makes getToken fall back to its null default and isTokenAvailable
		// return false.
		prefs(context).edit().remove(KEY_TOKEN).commit();
	}

	/** Saves now as the install time (ms). */
	public static void setInstallTime(Context context) {
		// Wall-clock epoch milliseconds, so a later change of the device clock does not move the
		// saved value but does change how it compares with now.
		prefs(context).edit().putLong(KEY_INSTALL_TIME, System.currentTimeMillis()).commit();
	}

	/** @return the saved install time (ms), -1 when none */
	public static long getInstallTime(Context context) {
		// -1 marks no saved time; CylevikTrackerUtils.appendConversionTime checks for exactly that
		// value before adding conversion_time.
		return prefs(context).getLong(KEY_INSTALL_TIME, -1L);
	}

	public static void removeInstallTime(Context context) {
		prefs(context).edit().remove(KEY_INSTALL_TIME).commit();
	}

	public static String getInstallRequest(Context context) {
		return prefs(context).getString(KEY_INSTALL_REQUEST, null);
	}

	/**
	 * The url stays saved across restarts until removeInstallRequest clears it.
	 */
	public static void setInstallRequest(Context context, String url) {
		prefs(context).edit().putString(KEY_INSTALL_REQUEST, url).commit();
	}

	public static void removeInstallRequest(Context context) {
		prefs(context).edit().remove(KEY_INSTALL_REQUEST).commit();
	}

	public static String getUpdateRequest(Context context) {
		return prefs(context).getString(KEY_UPDATE_REQUEST, null);
	}

	/**
	 * Kept apart from the install request, so one pending url of each kind can be saved at the
	 * same time.
	 */
	public static void setUpdateRequest(Context context, String url) {
		prefs(context).edit().putString(KEY_UPDATE_REQUEST, url).commit();
	}

	public static void removeUpdateRequest(Context context) {
		prefs(context).edit().remove(KEY_UPDATE_REQUEST).commit();
	}
}
