/*
 * Receives the parsed result, or null, from the JSON tasks.
 */
package com.cylevik.moblib.json;

public interface JsonTaskCallback {
	void jsonTaskCallback (Object result);
}
