package com.cylevik.pxl.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cylevik.always.utils.Logger;
import com.cylevik.moblib.utils.VersionUtils;
import com.cylevik.moblib.utils.network.NetworkUtils;
import com.cylevik.pxl.CylevikTracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Locale;

/**
 * Device, app and network facts the tracker puts into its requests.
 */
public class CylevikTrackerUtils {
	/**
	 * Treated the same as having no MAC, since the platform reports this value when the real
	 * address is hidden.
	 */
	private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

	/** Logs under CylevikTracker.LOG_TAG when debug is on. */
	public static void log(boolean debug, String message) {
		if(debug) {
			Logger.l(CylevikTracker.LOG_TAG, message);
		}
	}

	/** @return the app's version code */
	public static int getAppVersion(Context context) {
		return VersionUtils.getVersionCode(context);
	}

	public static String getVersionName(Context context) {
		return VersionUtils.getVersion(context);
	}

	/** @return "wifi" or "mobile", null when there is no connection */
	public static String getConnectionType(Context context) {
		// A failed connectivity check and a missing active network both give null.
		if(!NetworkUtils.isInternetConnectionActive(context)) return null;
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if(info == null) return null;
		// Every type other than wifi, including ethernet, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/** Must run on the UI thread. */
	public static String getUserAgentStringKitkat(Context context) {
		// Any exception gives null, so the caller needs another source, such as
		// buildUserAgentManualy.
		try {
			return WebSettings.getDefaultUserAgent(context);
		} catch (Exception e) {
			return null;
		}
	}

	/** Must run on the UI thread. */
	public static String getUserAgentString(Context context) {
		try {
			return new WebView(context).getSettings().getUserAgentString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String buildUserAgentManualy(Context context) {
		// This is the JVM's http.agent property, and it can be null.
		return System.getProperty("http.agent");
	}

	/** @return the advertising id, null when the client has none */
	public static String getDeviceAds(Context context) {
		// getAdvertisingIdInfo blocks and throws on the main thread, so call this off it. Any
		// exception, including missing Play services, gives null.
		try {
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
			return info == null ? null : info.getId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getDeviceName(Context context) {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker: manufacturer "A" with model "B1" gives "A B1", while model
		// "A B1" is returned as is. The match is case-sensitive.
		if(model != null && manufacturer != null && !model.startsWith(manufacturer)) {
			return manufacturer + " " + model;
		}
		return model;
	}

	/** @return the first non-loopback IPv4 address, null when none */
	public static String getLocalIpAddress() {
		try {
			// The first match in enumeration order wins; IPv6 and loopback addresses are skipped.
			for(NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for(InetAddress address : Collections.list(ni.getInetAddresses())) {
					if(!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// no address
		}
		return null;
	}

	/** @return the wifi MAC address, null when unknown */
	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			// Empty and placeholder addresses both map to null.
			if(mac == null || mac.length() == 0 || UNKNOWN_MAC.equals(mac)) return null;
			return mac;
		} catch (Exception e) {
			return null;
		}
	}

	/** @return the device's ANDROID_ID, null when absent */
	public static String getTJID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty id becomes null, so callers test only one case.
		return (id == null || id.length() == 0) ? null : id;
	}

	/** @return the default locale as language_COUNTRY, e.g. fr_FR */
	public static String getLocaleProper() {
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		// Language "fr" with no country gives just "fr".
		return country.length() == 0 ? locale.getLanguage() : locale.getLanguage() + "_" + country;
	}

	public static boolean isInternetAvailable(Context context) {
		return NetworkUtils.isInternetConnectionActive(context);
	}

	/** Adds the saved install time (ms) as conversion_time, when saved. */
	public static String appendConversionTime(Context context, String url) {
		long time = Pref.getInstallTime(context);
		// -1 is Pref's marker for no saved time; any other value is appended.
		return time == -1L ? url : appendParam(url, "conversion_time", String.valueOf(time));
	}

	/** Adds the saved token as token, when saved. */
	public static String appendToken(Context context, String url) {
		// An empty saved token counts as none.
		return Pref.isTokenAvailable(context) ? appendParam(url, "token", Pref.getToken(context)) : url;
	}

	// a resent request already carries the parameter, it is not added twice
	private static String appendParam(String url, String name, String value) {
		// Only a name right after ? or & matches, so a longer name such as xtoken= does not block
		// token=.
		if(url.contains("?" + name + "=") || url.contains("&" + name + "=")) return url;
		// "a" gives "a?token=v", "a?x=1" gives "a?x=1&token=v", and "a?" gives "a?token=v".
		String sep = (url.endsWith("?") || url.endsWith("&")) ? "" : (url.contains("?") ? "&" : "?");
		// Only the value is encoded; the name is written as is.
		return url + sep + name + "=" + encode(value);
	}

	/** @return the value encoded for a query string ("null" for null, as appended before) */
	public static String encode(String value) {
		try {
			// URLEncoder uses form encoding, so a space becomes + and & becomes %26.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}
}
