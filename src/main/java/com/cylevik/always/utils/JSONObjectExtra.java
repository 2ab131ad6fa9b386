package com.cylevik.always.utils;

import android.util.Log;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class extends the original JSONObject class
 * Optional fields - if they are null, there will be no exception
 */

public class JSONObjectExtra extends JSONObject {

	@Override
	public JSONArray getJSONArray(String key ) {
		JSONArray content = null;

		try {
			return super.getJSONArray(key);
		} catch (JSONException e) {
			Log.d("JSONArray Wrapper", "got null");
			content = new JSONArray();
		}

		return content;

	}
	
	@Override
	public Object get(String key ) throws JSONException {

		try {
			return super.get(key);
		} catch (Exception e) {
				return "no";
		}

		

	}

	@Override
	public JSONObjectExtra getJSONObject(String key) {
		JSONObjectExtra fallback;
		try {
			return  new JSONObjectExtra(super.getJSONObject(key));
		} catch (JSONException e) {
			Log.d("JSONObject Wrapper", "got null");
			fallback = new JSONObjectExtra();
		}
		return fallback;

	}
	@Override
	public String getString(String key ) {
		String fallback;
		try {
			// JSONObject.getString reads through the get above, which answers "no" for a missing key.
			return  String.valueOf(super.get(key));
		} catch (JSONException e) {
			Log.d("string Wrapper", "got null");
			fallback = "";
		}
		return fallback;

	}

	

	/**
	 * Creates a new <code>JSONObject</code> with no name/value mappings.
	 */
	public JSONObjectExtra() {
		super();
	}

	/**
	 * Creates a new <code>JSONObject</code> by copying all name/value mappings
	 * from the given map.
	 *
	 * @param copyFrom a map whose keys are of type <code>String</code> and
	 *                 whose values are of supported types.
	 * @throws NullPointerException   if any of the map's keys are null.
	 */
	@SuppressWarnings("unchecked")
	public JSONObjectExtra(Map copyFrom) {
		super(copyFrom);
	}

	/**
	 * Creates a new <code>JSONObject</code> with name/value mappings from the
	 * next object in the <code>JSONTokener</code>.
	 *
	 * @param readFrom a <code>JSONTokener</code> containing a
	 *                 <code>JSONObject</code>.
	 * @throws JSONException        if the parse fails or doesn't yield a
	 *                              <code>JSONObject</code>.
	 * @throws NullPointerException if the parameter or any of the keys are
	 *                              null.
	 */
	public JSONObjectExtra(JSONTokener readFrom) throws JSONException {
		super(readFrom);
	}

	/**
	 * Creates a new <code>JSONObject</code> from the given string.
	 *
	 * @param json a <code>JSONObject</code> formatted as a string.
	 * @throws JSONException        if the parse fails or doesn't yield a
	 *                              <code>JSONObject</code>.
	 * @throws NullPointerException if the parameter is null.
	 */
	public JSONObjectExtra(String json) throws JSONException {
		super(json);
	}

	/**
	 * Creates a new <code>JSONObject</code> by copying mappings for the
	 * listed names from the given object. Names that aren't present in
	 * <code>copyFrom</code> will be skipped.
	 * @throws JSONException        if a value cannot be wrapped.
	 * @throws NullPointerException if any of the names are null.
	 */
	public JSONObjectExtra(JSONObject copyFrom, String[] names) throws JSONException {
		super(copyFrom, names);
	}
	/**
	 * Copies by serialising and reparsing the given object.
	 */
	public JSONObjectExtra(JSONObject jsonObject) throws JSONException {
		super(jsonObject.toString());
	}
}
