package com.cylevik.always.tasks;

import android.os.AsyncTask;

import com.cylevik.always.utils.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the zodiac web API for the sign of a time. The answer is {"sign": number, "name": text};
 * the listener is called on the UI thread only when one came back.
 */
public class ZodiacWebServiceTask extends AsyncTask<String, Void, JSONObject> {

	public interface OnZodiacWebServiceFinishedListener {
		public void onZodiacWebServiceFinished(int zodiacNumber, String zodiacText);
	}

	/** The vendor address; the system property zodiac.url replaces it (the local stand-in). */
	public static final String DEFAULT_URL = "https://api.vendor.example/apps/zodiac/v01/";

	long unixTime;
	OnZodiacWebServiceFinishedListener listener;

	public ZodiacWebServiceTask(long unixTime, OnZodiacWebServiceFinishedListener listener) {
		this.unixTime = unixTime;
		this.listener = listener;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		// The time goes in as whole seconds, e.g. ".../642470400?format=json".
		String url = System.getProperty("zodiac.url", DEFAULT_URL) + "sign/YOUR_API_KEY/" + unixTime + "?format=json";
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// At most 10 s to connect and 10 s per read; a timeout lands in the catch and gives
			// null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				// Any status but 200 is a failure, and the listener is not called.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Logger.l("zodiac", "HTTP " + connection.getResponseCode() + " for " + url);
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int read;
				// Reads the body to its end before parsing, whatever its size.
				while ((read = in.read(buffer)) != -1) {
					body.write(buffer, 0, read);
				}
				JSONObject json = new JSONObject(body.toString("UTF-8"));
				// Both fields must be there, or the answer counts as a failure.
				json.getInt("sign");
				json.getString("name");
				return json;
			} finally {
				// Runs on every way out of the inner try, including the early returns.
				connection.disconnect();
			}
		} catch (Exception e) {
			Logger.l("zodiac", e);
			// Any failure, network or JSON, ends as null and is only logged.
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (result != null) {
			// Runs on the UI thread; optInt and optString cannot miss, because doInBackground
			// checked both fields.
			listener.onZodiacWebServiceFinished(result.optInt("sign"), result.optString("name"));
		}
	}
}
