package com.cylevik.pxl.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.cylevik.pxl.CylevikTracker;
import com.cylevik.pxl.listeners.TokenExtractedListener;

import java.util.zip.ZipFile;

/**
 * Reads the install token written into the app's own apk (the zip archive's comment).
 */
public class CylevikExternal {

	/** Off the UI thread: reads the token, saves it with Pref.setToken and reports whether one was found. */
	public static void getTokenFromAPK(final Context context, final TokenExtractedListener listener) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// getPackageCodePath is the installed apk, so a token is found only when one is
				// written into its zip comment.
				String token = readApkComment(context.getPackageCodePath());
				// Nothing is saved on failure, so an earlier saved token stays in place.
				if(token == null) return false;
				Pref.setToken(context, token);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean didFind) {
				// A null listener is allowed; the token is still saved.
				if(listener != null) {
					listener.onTokenExtracted(didFind);
				}
			}
		}.execute();
	}

	// the trimmed zip comment, null when the file can't be read or has none
	private static String readApkComment(String path) {
		try (ZipFile zip = new ZipFile(path)) {
			String comment = zip.getComment();
			// A blank comment counts as no token, and surrounding whitespace is never stored.
			if(comment == null || comment.trim().length() == 0) return null;
			return comment.trim();
		} catch (Exception e) {
			CylevikTrackerUtils.log(CylevikTracker.isDebugMode, "no token in apk: " + e.toString());
			return null;
		}
	}
}
