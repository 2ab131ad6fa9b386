package com.cylevik.moblib.helpers;

import com.cylevik.always.utils.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Reads HTTP replies for the JSON tasks.
 */
public class HttpHelper {

	/**
	 * The response body as a UTF-8 String, or null when it can't be read.
	 */
	public static String request(HttpResponse response) {
		try {
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			Logger.l(e);
		}
		return null;
	}
}
