/*
 * Compares dotted numeric version strings and reads this app's version name and code from the
 * package manager, giving empty or zero when the lookup fails.
 */
package com.cylevik.moblib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class VersionUtils {
	private static final String VALUE_DOT = "\\.";
	private static final String VALUE_VERSION_REGEX = "[0-9]+(\\.[0-9]+)*";

	/**
	 * True only when newVersion is strictly greater. Parts are compared left to right as integers,
	 * and a missing part counts as zero. Example: 1.2 against 1.10 compares 2 with 10 and returns
	 * true, while 1.2 against 1.2.0 is equal and returns false. Empty or invalid strings return
	 * false.
	 */
	public static boolean isNewVersion(String currVersion, String newVersion) {
		if(TextUtils.isEmpty(currVersion) || TextUtils.isEmpty(newVersion)) return false;
		if(!isVersionValid(currVersion) || !isVersionValid(newVersion)) return false;
		
		String[] currVer = currVersion.split(VALUE_DOT);
		String[] newVer = newVersion.split(VALUE_DOT);
		
		boolean retval = false;
		
		int length = Math.max(currVer.length, newVer.length);
		
		for(int i = 0; i < length; i++) {
			int currPart = i < currVer.length ? Integer.parseInt(currVer[i]) : 0;
			int newPart = i < newVer.length ? Integer.parseInt(newVer[i]) : 0;
			if(currPart < newPart) return true;
			if(currPart > newPart) {
				retval = false;
				break;
			}
		}
		
		return retval;
	}
	
	public static String getVersion(Context context)  {
	String version = "";
	try {
	    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	    version = pInfo.versionName;
	} catch (Exception e) {}
	
	return version;
	}

	public static int getVersionCode(Context context){
	    int retVal = 0;
	    try {
	        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        retVal = pi.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {}
	    return retVal;
	}

	/**
	 * matches needs the whole string to fit, so "1..2", "1.2." or "v1" are rejected.
	 */
	private static boolean isVersionValid(String version) {
		boolean retval = false;
		if(version.matches(VALUE_VERSION_REGEX)) retval = true;
		
		return retval;
	}
}
