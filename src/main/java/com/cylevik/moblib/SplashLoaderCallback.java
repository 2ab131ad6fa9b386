/*
 * Declares handleResults, which SplashWithLoader implements to go on to the next activity.
 */
package com.cylevik.moblib;

public interface SplashLoaderCallback
	{
	void handleResults();
	}
