/*
 * Static readers for JSONObject fields that return a default ("", 0 or false) when the key is
 * absent instead of throwing. A key that is present but holds the wrong type still throws
 * JSONException from the getter.
 */
package com.cylevik.moblib.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	
	/**
	 * Maps null to the empty string.
	 */
	public static String getSafeString (String val) {
		return val != null ? val : "";
	}
	
	public static String getJSONString (JSONObject json, String key) throws JSONException {
		return json.has(key) ? json.getString(key) : "";
	}
	
	public static int getJSONInt (JSONObject json, String key) throws JSONException {
		return json.has(key) ? json.getInt(key) : 0;
	}
	
	public static long getJSONLong (JSONObject json, String key) throws JSONException {
		return json.has(key) ? json.getLong(key) : 0;
	}
	
	public static double getJSONDouble (JSONObject json, String key) throws JSONException {
		return json.has(key) ? json.getDouble(key) : 0;
	}
	
	public static boolean getJSONBoolean (JSONObject json, String key) throws JSONException {
		return json.has(key) ? json.getBoolean(key) : false;
	}
}
