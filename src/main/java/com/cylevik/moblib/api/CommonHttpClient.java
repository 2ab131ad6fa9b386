package com.cylevik.moblib.api;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * The one HttpClient shared by every APIMethod.
 */
public class CommonHttpClient {

	/**
	 * Read and written only inside the synchronized getInstance, so only one client is ever made.
	 */
	private static HttpClient sClient;

	/**
	 * Made on first use; its pooling connection manager lets several threads use it at once.
	 */
	public static synchronized HttpClient getInstance() {
		if (sClient == null) {
			sClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		}
		return sClient;
	}
}
