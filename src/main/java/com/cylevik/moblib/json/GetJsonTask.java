/*
 * Fetches JSON by HTTP GET on a background thread and turns it into targetType objects with Gson.
 * doInBackground builds the final URL from its arguments, calls httpGetJsonData for the body, then
 * picks a parser by subType. REGULAR parses one object, NEW_ARRAY a top-level array, and
 * NEW_ARRAY_IN_ARRAY the first inner array under "response". onPostExecute hands the result, null
 * on any failure, to the callback on the UI thread.
 */
package com.cylevik.moblib.json;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.cylevik.moblib.helpers.HttpHelper;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetJsonTask extends AsyncTask<String, Void, Object> {
	
	/**
	 * Values for subType; any other value skips parsing and leaves the result null.
	 */
	public static final int REGULAR =1 , NEW_ARRAY_IN_ARRAY = 2 , NEW_ARRAY = 3;
	
	private String jsonUrl;
	private Class<?> targetType;
	private Gson gson;
	
	/**
	 * When not null, sent as given as the Authorization header.
	 */
	private final String authToken ;
	
	
	private boolean debugMode = false;
	
	private JsonTaskCallback callback;
	
	private final int subType;
	
	
	/**
	 * With this constructor callback stays null, so onPostExecute delivers the result nowhere.
	 */
	public GetJsonTask (String jsonUrl, Class<?> targetType, Gson gson , int subType,String authToken) {		
		this.jsonUrl = jsonUrl;
		this.gson = gson;
		this.targetType = targetType;
		this.subType = subType;
		this.authToken = authToken;
	}
	
	public GetJsonTask (String jsonUrl, Class<?> targetType, JsonTaskCallback callback, Gson gson , int subType,String authToken) {
		this.jsonUrl = jsonUrl;
		this.targetType = targetType;
		this.callback = callback;
		this.gson = gson;
		this.subType = subType;
		this.authToken = authToken;
	}
	
	@Override
	protected Object doInBackground(String... args) {
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				this.jsonUrl = this.jsonUrl.concat(args[i]).concat("&");
			}
			//Remove the last '&'
			this.jsonUrl = this.jsonUrl.substring(0, this.jsonUrl.length() - 1);
		}
		
		if (isDebugMode()) {
			try {Log.d (getClass().getSimpleName(), jsonUrl);} catch (Exception e) {}
		}
		
		String data = null;	
		data = httpGetJsonData();		
		
		if (isDebugMode()) {
			try {Log.d (getClass().getSimpleName(), data);} catch (Exception e) {}			
		}
		
		Object ret = null;	
		// A null body means the request failed, and the task returns null without parsing.
		if (data != null) {
			try {
				switch (subType) {
					case REGULAR:
						ret = parseJson(data);
						break;			
					case NEW_ARRAY_IN_ARRAY:
						ret = parseArrayInArray(data);
						break;
					case NEW_ARRAY:
						ret = parseArray(data);
						break;
					default:
						break;			
				}
			}
			catch (Exception e) {
				// Parse errors, including those thrown by Gson, are logged with the raw body and
				// leave ret null.
				Log.d("JSON PARSE ERROR", e.getMessage());
				Log.d("JSON PARSE ERROR", "Data: " + data);
			}
		}
		return ret;				
	}
	
	/**
	 * Each element must be a JSON object; it is re-serialised and converted by Gson. On a
	 * JSONException the items parsed so far are returned, so a bad element shortens the list
	 * rather than failing it, and an unparsable array gives an empty list.
	 */
	private Object parseArray(String data) {
		ArrayList<Object> items= new ArrayList<Object>();
		try {			
			JSONArray arr = new JSONArray(data);																			
			for (int i =0 ; i < arr.length(); i++) {
				JSONObject item = arr.getJSONObject(i);
				items.add(targetType.cast(gson.fromJson(item.toString(), targetType)));
			}					
			return items;
		} catch (JSONException e) {			
			Log.d("GetJsonTask", e.getMessage());
		}
		return items;
	}

	private Object parseJson(String data) {
		return gson.fromJson(data, targetType);
	}
	
	//parser for array in array
		private ArrayList<?> parseArrayInArray(String data) {
			ArrayList<Object> items=new ArrayList<Object>();
			try {							
				JSONObject root = new JSONObject(data);											
				// Expects a shape like {"response":[[obj, obj], ...]}; only the first inner array
				// is read, and a JSONException returns the items gathered up to that point.
				for (int i=0 ; i<root.getJSONArray("response").getJSONArray(0).length() ; i++ ) {
					JSONObject item = root.getJSONArray("response").getJSONArray(0).getJSONObject(i);
					
					items.add(targetType.cast(gson.fromJson(item.toString(), targetType)));
				}			
				
				return items;
			} catch (JSONException e) {			
				Log.d("GetJsonTask", e.getMessage());
			} 
			return items;
		}
		
		
		
	
	private String httpGetJsonData() {
		HttpClient httpClient = new DefaultHttpClient();		
		// Execution errors are logged and yield null; otherwise HttpHelper.request produces the
		// returned string from the response.
		HttpGet getRequest = new HttpGet (this.jsonUrl);
		// Set various headers
		getRequest.setHeader("Accept", "json,application/json");
		if (authToken != null) {
			getRequest.setHeader("Authorization", authToken);
		}
		HttpResponse response = null;				
		try {
			response = httpClient.execute(getRequest);						
		}
		catch (Exception e) {
			Log.d("HTTP GET PROBLEM", e.getMessage());			
		}				
		return response != null ? HttpHelper.request(response) : null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread after doInBackground, so the callback may touch views.
		if (callback != null) callback.jsonTaskCallback(result);
		super.onPostExecute(result);
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isDebugMode() {
		return debugMode;
	}
}
