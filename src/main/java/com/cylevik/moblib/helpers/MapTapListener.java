/*
 * Callback that is handed an integer index when a tap is handled.
 */
package com.cylevik.moblib.helpers;

public interface MapTapListener {
	public void handleTap(int index);
}
