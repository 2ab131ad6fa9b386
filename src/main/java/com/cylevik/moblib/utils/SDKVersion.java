/*
 * Wraps the running API level and compares it with fixed release codes, each check returning true
 * for that release and every later one.
 */
package com.cylevik.moblib.utils;

import android.os.Build;

public final class SDKVersion {

	public static int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The constant is a compile-time release code, e.g. ICE_CREAM_SANDWICH is API 14, so a device
	 * on API 16 passes this check and isJBOrAbove too.
	 */
	public static boolean isICSOrAbove() {
		final int API_VERSION = Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		return getOSVersion() >= API_VERSION;
	}
	
	public static boolean isJBOrAbove() {
		final int API_VERSION = Build.VERSION_CODES.JELLY_BEAN;
		return getOSVersion() >= API_VERSION;
	}

	public static boolean isJBMR1OrAbove() {
		final int API_VERSION = Build.VERSION_CODES.JELLY_BEAN_MR1;
		return getOSVersion() >= API_VERSION;
	}
	
	public static boolean isHCOrAbove() {
		final int API_VERSION = Build.VERSION_CODES.HONEYCOMB;
		
		return getOSVersion() >= API_VERSION;
	}
	
	public static boolean isHCMR1OrAbove() {
		final int API_VERSION = Build.VERSION_CODES.HONEYCOMB_MR1;
		
		return getOSVersion() >= API_VERSION;
	}
	
	public static boolean isHCMR2OrAbove() {
		final int API_VERSION = Build.VERSION_CODES.HONEYCOMB_MR2;
		
		return getOSVersion() >= API_VERSION;
	}
}
