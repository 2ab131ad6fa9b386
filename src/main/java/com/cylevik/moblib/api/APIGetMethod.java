/*
 * Issues a plain HTTP GET for the URL, so subclasses only supply the URL and parse the response
 * through the shared fetch-and-cache flow.
 */
package com.cylevik.moblib.api;

import android.content.Context;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * GET
 * 
 */
public abstract class APIGetMethod extends APIMethod {

	public APIGetMethod(Context context) {
		super(context);
	}

	@Override
	protected HttpRequestBase buildRequest(String urlStr) {
		return new HttpGet(urlStr);
	}

}
