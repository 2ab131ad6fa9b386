/*
 * Robolectric tests of independent helpers from moblib and the app. GeoHelper picks the nearest
 * object by calling getters given by name. Pref stores plain and encrypted values. SendLogThread
 * builds a report and offers it by intent. VersionUtils compares version strings. The JSON helpers
 * fall back to defaults for missing keys. PhoneData keeps one UUID. The Pref and PhoneData tests
 * set an ANDROID_ID in Settings.Secure because encrypted entries and the UUID are derived from it.
 */
package com.cylevik.moblib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.cylevik.always.utils.JSONObjectExtra;
import com.cylevik.always.utils.PhoneData;
import com.cylevik.moblib.helpers.GeoHelper;
import com.cylevik.moblib.json.JSONUtils;
import com.cylevik.moblib.utils.Pref;
import com.cylevik.moblib.utils.SendLogThread;
import com.cylevik.moblib.utils.VersionUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** moblib's helpers and the app's utilities. */
@RunWith(RobolectricTestRunner.class)
public class MoblibUtilsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	/**
	 * The getters return Double or String, so GeoHelper can be pointed at numeric or text
	 * accessors by name.
	 */
	public static class Place {
		private final double lat, lng;

		Place(double lat, double lng) {
			this.lat = lat;
			this.lng = lng;
		}

		public Double getLat() { return lat; }
		public Double getLng() { return lng; }
		public String getLatText() { return "" + lat; }
		public String getLngText() { return "" + lng; }
	}

	@Test
	public void geoHelperPicksTheNearestWithinRange() {
		Activity a = Robolectric.setupActivity(Activity.class);
		// Measured from the location set below, index 1 is about 75 m away, index 0 about 4.8 km,
		// and index 2 several hundred kilometres.
		ArrayList<Place> places = new ArrayList<>(Arrays.asList(new Place(48.90, 2.35), new Place(48.857, 2.353), new Place(45.76, 4.83)));
		// With no last known location yet, no object is chosen.
		assertNull(GeoHelper.getClosestObject(a, places, "getLng", "getLat", false));
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(48.8566);
		here.setLongitude(2.3522);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		assertSame(places.get(1), GeoHelper.getClosestObject(a, places, "getLng", "getLat", false));
		// With the flag set to true, the coordinates come from the text getters and still pick the
		// same object.
		assertSame(places.get(1), GeoHelper.getClosestObject(a, places, "getLngText", "getLatText", true));
		// A getter name that does not exist gives null rather than an exception.
		assertNull(GeoHelper.getClosestObject(a, places, "longitude", "getLat", false));
		// Nothing within 9999 m.
		places.remove(1);
		places.remove(0);
		// Only the far place is left, and it lies beyond the 9999 m range.
		assertNull(GeoHelper.getClosestObject(a, places, "getLng", "getLat", false));
	}

	@Test
	public void prefRoundTripsPlainAndEncrypted() {
		// init must run before the static getters and setters are used.
		Pref.init(app);
		Pref.setPrefString("nom", "Serviette 1");
		Pref.setPrefLong("date", 42L);
		Pref.setPrefInt("cycle", 28);
		Pref.setPrefBoolean("vu", true);
		// Values set on the batch editor land only on commit; the batch also overwrites nom.
		android.content.SharedPreferences.Editor batch = Pref.startBatchSets();
		Pref.setPrefInt(batch, "duree", 5);
		Pref.setPrefString(batch, "nom", "Serviette 2");
		batch.commit();
		assertEquals("Serviette 2", Pref.getPrefString("nom"));
		assertEquals(42L, Pref.getPrefLong("date"));
		assertEquals(28, Pref.getPrefInt("cycle"));
		assertEquals(5, Pref.getPrefInt("duree"));
		assertTrue(Pref.getPrefBoolean("vu"));
		Pref.remove("vu");
		// For an absent key, the boolean getter returns the given default, or false without one.
		// The long and int getters return -1 and the string getter returns null.
		assertTrue(Pref.getPrefBoolean("vu", true));
		assertFalse(Pref.getPrefBoolean("vu"));
		assertEquals(-1L, Pref.getPrefLong("absent"));
		assertEquals(-1, Pref.getPrefInt("absent"));
		assertNull(Pref.getPrefString("absent"));
		// As on a device: an ANDROID_ID salts the cipher, and BouncyCastle serves PBEWithMD5AndDES.
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// Robolectric installs BouncyCastle last; Android has it before the JDK's providers.
		Provider bc = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
		Security.removeProvider(bc.getName());
		// The finally block undoes this by removing BouncyCastle and appending it again at the
		// end.
		Security.insertProviderAt(bc, 1);
		try {
			Pref.setPrefStringEnc(app, "jeton", "secret");
			assertEquals("secret", Pref.getPrefStringEnc(app, "jeton"));
			// The entry is stored under the encrypted key with an encrypted value, so the plain
			// key is absent. Equal ciphertexts show that encryption is deterministic for a given
			// ANDROID_ID.
			assertNull(Pref.getPrefString("jeton"));
			assertEquals(Pref.encrypt(app, "secret"), Pref.getPrefString(Pref.encrypt(app, "jeton")));
			Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "fedcba9876543210");
			// A different ANDROID_ID changes the encrypted key, so the old entry is no longer
			// found.
			assertNull(Pref.getPrefStringEnc(app, "jeton"));
		} finally {
			Security.removeProvider(bc.getName());
			Security.addProvider(bc);
		}
	}

	@Test
	public void sendLogThreadWritesTheReportAndOffersIt() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		// The thread writes the report on its own; join waits up to 60 s, then idling runs
		// anything it posted to the main looper.
		SendLogThread thread = new SendLogThread(a);
		thread.start();
		thread.join(60000);
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a SEND_MULTIPLE intent, and its first stream URI points at the written
		// report file.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		Uri report = mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
		String text = new String(Files.readAllBytes(new File(report.getPath()).toPath()), StandardCharsets.UTF_8);
		assertTrue(text.startsWith("Device Details:"));
		assertTrue(text.contains("MODEL=" + Build.MODEL + "\n"));
		// The lines of the logcat stand-in (LOGCAT_FILE, set for the test run), a second apart.
		assertTrue(text.endsWith("I/journal: ligne de journal 1\nW/journal: ligne de journal 2\n"));
	}

	@Test
	public void versionUtilsComparesPartByPart() {
		// Versions are compared part by part as numbers, so 1.10 is newer than 1.9. An extra
		// non-zero part counts as newer, but 1.2.0 equals 1.2. A non-numeric part, an empty string
		// or null gives false.
		assertTrue(VersionUtils.isNewVersion("1.2", "1.3"));
		assertTrue(VersionUtils.isNewVersion("1.2", "1.2.1"));
		assertTrue(VersionUtils.isNewVersion("1.9", "1.10"));
		assertTrue(VersionUtils.isNewVersion("1.9.9", "2"));
		assertFalse(VersionUtils.isNewVersion("1.3", "1.2.9"));
		assertFalse(VersionUtils.isNewVersion("1.2", "1.2.0"));
		assertFalse(VersionUtils.isNewVersion("2.0.1", "1.9"));
		assertFalse(VersionUtils.isNewVersion("1.2", "1.3b"));
		assertFalse(VersionUtils.isNewVersion("", "1.3"));
		assertFalse(VersionUtils.isNewVersion("1.2", null));
	}

	@Test
	public void jsonHelpersFallBackToDefaults() throws JSONException {
		// JSONObjectExtra gives defaults for missing keys: an empty string, an empty array, the
		// string "no" from get, or an empty object. Nested objects keep this behaviour.
		JSONObjectExtra json = new JSONObjectExtra("{\"nom\":\"Serviette 1\",\"taille\":3,\"liste\":[1],\"sous\":{\"nom\":\"Serviette 2\"}}");
		assertEquals("Serviette 1", json.getString("nom"));
		assertEquals("", json.getString("absent"));
		assertEquals(1, json.getJSONArray("liste").length());
		assertEquals(0, json.getJSONArray("absent").length());
		assertEquals(3, json.get("taille"));
		assertEquals("no", json.get("absent"));
		assertEquals("Serviette 2", json.getJSONObject("sous").getString("nom"));
		assertEquals("", json.getJSONObject("sous").getString("absent"));
		assertEquals(0, json.getJSONObject("absent").length());
		// The date value 12345678901 is beyond the int range, so it is read with getJSONLong.
		JSONObject plain = new JSONObject("{\"nom\":\"Serviette 1\",\"taille\":3,\"poids\":2.5,\"vu\":true,\"date\":12345678901}");
		assertEquals("Serviette 1", JSONUtils.getJSONString(plain, "nom"));
		assertEquals(3, JSONUtils.getJSONInt(plain, "taille"));
		assertEquals(2.5, JSONUtils.getJSONDouble(plain, "poids"), 0);
		assertTrue(JSONUtils.getJSONBoolean(plain, "vu"));
		assertEquals(12345678901L, JSONUtils.getJSONLong(plain, "date"));
		assertEquals("", JSONUtils.getJSONString(plain, "absent"));
		assertEquals(0, JSONUtils.getJSONInt(plain, "absent"));
		assertEquals(0L, JSONUtils.getJSONLong(plain, "absent"));
		assertEquals(0, JSONUtils.getJSONDouble(plain, "absent"), 0);
		assertFalse(JSONUtils.getJSONBoolean(plain, "absent"));
		assertEquals("", JSONUtils.getSafeString(null));
		// A value of the wrong type throws instead of falling back to a default.
		assertThrows(JSONException.class, () -> JSONUtils.getJSONInt(plain, "nom"));
	}

	@Test
	public void phoneDataKeepsOneUuidPerInstall() {
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "0123456789abcdef");
		PhoneData data = new PhoneData(app);
		// UDDI is the name-based UUID of the ANDROID_ID's UTF-8 bytes.
		assertEquals(UUID.nameUUIDFromBytes("0123456789abcdef".getBytes(StandardCharsets.UTF_8)).toString(), data.UDDI);
		assertEquals(Build.MANUFACTURER, data.PhoneModel);
		assertEquals(Build.MODEL, data.ModelVersion);
		assertEquals("1.0", data.SoftwareVersionPhone);
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "fedcba9876543210");
		// After the ANDROID_ID changes, a new PhoneData still has the first UUID, so the value is
		// kept from the first run and reused.
		assertEquals(data.UDDI, new PhoneData(app).UDDI);
	}
}
