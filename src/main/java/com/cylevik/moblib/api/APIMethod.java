/*
 * Runs one API request from start to finish: subclasses supply the URL, the HTTP request object
 * and a parser, and call() ties them together. It first looks in a shared SQLite document cache,
 * then fetches over HTTP with a short retry loop, then parses the body. Only bodies that parse are
 * written back to the cache. The static cache is shared by every instance, so initDocCache must
 * run before any cacheable call or clearDocCahce. cancel() may be called from another thread; it
 * aborts the current request and stops the retry and read loops.
 */
package com.cylevik.moblib.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cylevik.always.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

public abstract class APIMethod {

	/**
	 * This is the total number of attempts, not extra retries after the first.
	 */
	private static final int MAX_RETRIES = 2;

	private static DocCache sCache;

	private HttpRequestBase mRequest;
	private boolean mCancelled;
	private int mResultCode;
	private Context mContext;
	private boolean mForceUpdate;
	private boolean mIsCacheable;

	public APIMethod(Context context) {
		this(context, true, false);
	}

	public APIMethod(Context context, boolean isCacheable, boolean forceUpdate) {
		mContext = context;
		setCacheable(isCacheable);
		forceUpdate(forceUpdate);
	}

	public String call() {

		String retVal = null;
		String query = getURL();

		// When the device is offline, an entry of any age is accepted, because Long.MAX_VALUE
		// makes the age check in DocCache.getDoc always pass.
		if (mIsCacheable && !mForceUpdate) {
			long maxAge = DocCache.DEFAULT_MAX_CACHE_AGE;
			if (!isNetworkAvail()) {
				maxAge = Long.MAX_VALUE;
			}
			retVal = sCache.getDoc(query, maxAge);
		}

		// A cache miss comes back as an empty string, so this branch handles both a miss and a
		// disabled cache. When offline, the result is "" and no request is made.
		if (TextUtils.isEmpty(retVal)) {
			if (!isNetworkAvail()) {
				Logger.l("no network and could not find cache item for " + query);
				return "";
			}
			retVal = requestData(query);
		}

		if (!TextUtils.isEmpty(retVal)) {
			boolean parseOK = parse(retVal);
			// Only a document that parses is stored, so a malformed or partial body is never
			// served from the cache later.
			if (parseOK && mIsCacheable) {
				sCache.insertDoc(query, retVal);
			}
		}

		return retVal;
	}

	// =========Methods, which can be overwritten by sub classes======

	protected abstract HttpRequestBase buildRequest(String query);

	protected abstract String getURL();

	protected abstract boolean parse(String pDoc);

	protected boolean shouldAddCredentials() {
		return true;
	}

	protected String getEncoding() {
		return "UTF-8";
	}

	protected Context getContext() {
		return mContext;
	}

	protected void cleanup() {

	}

	// ==============Cancel stuff==================

	/**
	 * to stop the request
	 */
	public void cancel() {
		// The flag is set before the abort so the retry loop and readStream stop even if no
		// request is in flight yet.
		mCancelled = true;
		try {
			Logger.l("try to abort request");
			if (mRequest != null) {
				mRequest.abort();
			}
		} catch (Exception e) {
			Logger.l(e);
		}
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	public int getResultCode() {
		return mResultCode;
	}

	// =========== Cache ========================
	public void forceUpdate(boolean enable) {
		mForceUpdate = enable;
	}

	public void setCacheable(boolean isCacheable) {
		mIsCacheable = isCacheable;
	}

	public static void initDocCache(Context context) {
		sCache = new DocCache(context);
	}

	public static void clearDocCahce() {
		sCache.clearCache();
	}

	// ==============Private stuff========================
	private boolean isNetworkAvail() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return (ni != null && ni.isConnected());
	}

	private String requestData(String query) {

		StringBuffer retVal = new StringBuffer();
		mResultCode = 0;
		// Each attempt builds a new request. The loop ends on a 200 response, on cancel, or after
		// two tries, and each failed try waits 500 ms. If no attempt gets a 200, an empty string
		// is returned and call() skips parsing.
		for (int i = 0; !mCancelled && mResultCode != HttpStatus.SC_OK && i < MAX_RETRIES; i++) {
			StringBuffer body = new StringBuffer();
			try {
				HttpClient httpclient = CommonHttpClient.getInstance();
				mRequest = buildRequest(query);
				Logger.l("request: " + query);
				HttpResponse response = httpclient.execute(mRequest);
				mResultCode = response.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK != mResultCode) {
					Logger.l(response.getStatusLine().getReasonPhrase());
				} else {
					readStream(response, body);
				}
				// The entity is consumed on both success and error statuses, which frees the
				// pooled connection for the next attempt.
				response.getEntity().consumeContent();
				// to release the resources
			} catch (Exception e) {
				Logger.l(e);
			}
			if (mResultCode != HttpStatus.SC_OK) {
				Logger.l("wait and try to load again");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}

			} else {
				retVal = body;
			}
			// The cleanup() hook runs after every attempt, not once per call.
			cleanup();
		}
		return retVal.toString();
	}

	private void readStream(HttpResponse response, StringBuffer body) {
		try {
			InputStream is = response.getEntity().getContent();
			try {
				BufferedReader rd = new BufferedReader(new InputStreamReader(is, getEncoding()));
				try {
					String line;
					line = rd.readLine();
					// Lines are appended with no separator, so line breaks in the response are
					// lost. A cancel stops reading and keeps what was read so far.
					while (!mCancelled && line != null) {
						body.append(line);
						line = rd.readLine();
					}
				} catch (Exception e) {
					Logger.l(e);
					// A read failure empties the body, but the status is still 200, so the loop
					// ends and call() returns "".
					body.setLength(0);
				}
				rd.close();
			} catch (Exception e) {
				Logger.l("Error while reading");
			}
			is.close();
		} catch (Exception e) {
			Logger.l("Error while opening input stream");
		}
	}
}
