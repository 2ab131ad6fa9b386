package com.cylevik.always;

/**
 * Told by a screen that loads its content (Facebook, site) when it is ready, so the host hides its loader.
 */
public interface FragmentFinishedLoadingListener {
	/**
	 * Called once the content shows; AlwaysActivity then hides its loader.
	 */
	public void onFragmentFinishedLoading();
}
