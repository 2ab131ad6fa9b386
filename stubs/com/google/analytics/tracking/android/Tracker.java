// Stand-in for Google Analytics v3's Tracker: keeps the fields it is set and logs each hit it is sent.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final String propertyId;
	private final Map<String, String> fields = new HashMap<String, String>();
	/** Every hit sent, with the tracker's fields merged in, oldest first. */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String propertyId) {
		this.propertyId = propertyId;
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public String get(String key) {
		return fields.get(key);
	}

	/**
	 * Only logs and keeps hits; the real tracker sends them.
	 */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		hits.add(hit);
		Log.i("GAStandIn", propertyId + " hit " + hit);
	}
}
