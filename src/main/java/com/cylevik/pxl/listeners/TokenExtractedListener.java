package com.cylevik.pxl.listeners;

/**
 * Told whether an install token was found in the app's own apk.
 */
public interface TokenExtractedListener {
	/**
	 * getTokenFromAPK calls this on the UI thread. It passes false also when the apk can't be
	 * read.
	 */
	void onTokenExtracted(boolean didFind);
}
