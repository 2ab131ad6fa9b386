/*
 * Builds a form-encoded POST request for the shared APIMethod flow. The subclass fills in the
 * name/value pairs through getParams, and they are URL-encoded as UTF-8 into the request body.
 */
package com.cylevik.moblib.api;

import android.content.Context;

import com.cylevik.always.utils.Logger;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

public abstract class APIPostMethod extends APIMethod {

	public APIPostMethod(Context context) {
		super(context);
	}

	public final static String KEY_VALUE = "Value";

	@Override
	protected HttpRequestBase buildRequest(String query) {
		HttpPost retVal = new HttpPost(query);
		try {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// If collecting or encoding the parameters throws, the exception is only logged and
			// the POST is sent without a body.
			getParams(params);
			retVal.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		} catch (Exception e) {
			Logger.l(e);
		}
		return retVal;
	}

	protected abstract void getParams(ArrayList<NameValuePair> params);
}
