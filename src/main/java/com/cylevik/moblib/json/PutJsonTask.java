/*
 * Sends one HTTP PUT on a background thread. jsonData is the UTF-8 JSON body, and an optional
 * token goes in the Authorization header. httpPutJsonData returns the response body as a string,
 * doInBackground converts it to targetType with Gson, and onPostExecute passes the result to the
 * callback. Arguments given to execute are ignored, and errors are logged and give null.
 */
package com.cylevik.moblib.json;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.cylevik.moblib.helpers.HttpHelper;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PutJsonTask extends AsyncTask<String, Void, Object>{

	private final String targetUrl;
	private final Class<?> targetType;
	private final JsonTaskCallback callback;
	private final Gson gson;
	private final JSONObject jsonData;
	/**
	 * Set only by the six-argument constructor; otherwise no Authorization header is added.
	 */
	private String authToken = null;

	private boolean debugMode = false;

	public PutJsonTask(final String targetUrl, Class<?> targetType, JsonTaskCallback callback, Gson gson, JSONObject jsonData){
		this.targetUrl = targetUrl;
		this.targetType = targetType;
		this.callback = callback;
		this.gson = gson;
		this.jsonData = jsonData;
	}

	public PutJsonTask(final String targetUrl, Class<?> targetType, JsonTaskCallback callback, Gson gson, JSONObject jsonData, String jwtToken){
		this.targetUrl = targetUrl;
		this.targetType = targetType;
		this.callback = callback;
		this.gson = gson;
		this.jsonData = jsonData;
		this.authToken = jwtToken;
	}
	
	@Override
	protected Object doInBackground(String... args) {
		String data = null;   
		Object ret = null;

		try {
			data = httpPutJsonData();  

			if (isDebugMode()) {
				Log.d (getClass().getSimpleName(), data);
			}
			// A null body from a failed request makes Gson return null rather than throw.
			ret = parseJson(data);
		}
		catch (Exception e) {
			String message = e.getMessage();
			// The raw body is added to the log message so a parse failure shows the server reply.
			if(data != null){
				message += data;
			}
			Log.d("PostJsonTask", message );
		}
		return ret;
	}

	private String httpPutJsonData() {

		HttpPut putRequest = new HttpPut(targetUrl);
		if (isDebugMode() && jsonData != null) {Log.d ("PutJsonTask-SENDING", jsonData.toString());}
		// With no jsonData the PUT carries no body.
		if (jsonData != null){
			StringEntity sEntity = null;

			try {
				sEntity = new StringEntity(jsonData.toString(),"utf-8");

			} catch (UnsupportedCharsetException e) {
				Log.d("UnsupportedEncodingException",e.getMessage());

			}
			sEntity.setContentType("application/json");
			putRequest.setEntity(sEntity);
		}
		
		// Set various headers
		putRequest.setHeader("Accept", "json,application/json");
		// The token is sent unchanged as the header value.
		if (authToken != null) {
			putRequest.setHeader("Authorization", authToken);
		}
		HttpResponse response = null;

		HttpClient httpClient = new DefaultHttpClient();
		try {
			response = httpClient.execute(putRequest);

		} catch (ClientProtocolException e) {
			Log.d("ClientProtocolException",e.getMessage());

		} catch (IOException e) {
			Log.d("IOException",e.getMessage());

		}

		// If execute threw, response is still null and the task ends with a null result.
		return response != null ? HttpHelper.request(response) : null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Called on the UI thread with the parsed object or null.
		if (callback != null) callback.jsonTaskCallback(result);
		super.onPostExecute(result);
	}

	private Object parseJson(String data) {
		return gson.fromJson(data, targetType);
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isDebugMode() {
		return debugMode;
	}
}
