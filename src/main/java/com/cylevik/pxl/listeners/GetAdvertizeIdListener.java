package com.cylevik.pxl.listeners;

import android.content.Context;

import com.cylevik.pxl.CylevikTracker;

/**
 * Receives a built tracking url with the phase it was built for.
 */
public interface GetAdvertizeIdListener {
	/**
	 * phaseType tells the receiver which request the url belongs to.
	 */
	void onFinish(Context context, String url, CylevikTracker.AppPhase phaseType);
}
