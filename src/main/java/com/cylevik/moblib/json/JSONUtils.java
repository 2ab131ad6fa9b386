package com.cylevik.moblib.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Getters that return a default when the key is absent; a present value of the wrong type still
 * throws JSONException.
 */
public class JSONUtils {
	
	/**
	 * Turns null into an empty string.
	 */
	public static String getSafeString (String val) {
		return val != null ? val : "";
	}
	
	public static String getJSONString (JSONObject json, String key) throws JSONException {
		String temp = "";
		temp = json.has(key) ? json.getString(key) : "";		
		return temp;
	}
	
	public static int getJSONInt (JSONObject json, String key) throws JSONException {
		int temp = 0;
		temp = json.has(key) ? json.getInt(key) : 0;		
		return temp;
	}
	
	public static long getJSONLong (JSONObject json, String key) throws JSONException {
		long temp = 0;
		temp = json.has(key) ? json.getLong(key) : 0;		
		return temp;
	}
	
	public static double getJSONDouble (JSONObject json, String key) throws JSONException {
		double temp = 0;
		temp = json.has(key) ? json.getDouble(key) : 0;		
		return temp;
	}
	
	public static boolean getJSONBoolean (JSONObject json, String key) throws JSONException {
		boolean temp = false;
		temp = json.has(key) ? json.getBoolean(key) : false;		
		return temp;
	}
}
