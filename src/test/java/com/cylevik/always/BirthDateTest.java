/*
 * Tests the birth date flow from home. Confirming the dialog with no date shows an error toast and
 * keeps it open, picking a date stores it as yyyy-MM-dd and opens the horoscope, and cancel stores
 * nothing. With a date already stored, the horoscope opens directly and no new dialog appears. A
 * zodiac API server is started before each test and stopped after it, and assertHoroscopeFor
 * checks the loaded url, then fetches that page to find the sign's name.
 */
package com.cylevik.always;

import static com.cylevik.always.AlwaysActivityTest.shown;
import static com.cylevik.always.AlwaysActivityTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.cylevik.always.fragments.HoroscopeFragment;
import com.cylevik.always.fragments.MainFragment;
import com.cylevik.always_android_fr.R;
import com.cylevik.moblib.utils.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;

import example.vendor.zodiac.ZodiacApiServer;

@RunWith(RobolectricTestRunner.class)
public class BirthDateTest {

	// Home asks the zodiac API as soon as a birth date is stored.
	@Before
	public void startServer() {
		ZodiacApiServer.start();
	}

	@After
	public void stopServer() {
		ZodiacApiServer.stop();
	}

	/**
	 * The same "prefs" file the app reads, so tests can seed or check dateOfBirth directly.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
	}

	/**
	 * The horoscope's URL is the stand-in's and names the local date y-m-d (month 1-based); the page
	 * there names the sign.
	 */
	private static void assertHoroscopeFor(Fragment shown, String date, String sign) throws Exception {
		assertTrue(shown instanceof HoroscopeFragment);
		// The loaded url must be this base, then the date in epoch seconds, then "?format=html".
		String base = System.getProperty("zodiac.url") + "horoscope/YOUR_API_KEY/";
		String url = shadowOf((WebView) shown.getView().findViewById(R.id.horoscopeWebView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(base) && url.endsWith("?format=html"));
		Calendar c = Calendar.getInstance();
		// length - 12 drops "?format=html", which is 12 characters; the number left is seconds,
		// times 1000 for milliseconds, read back in the default time zone.
		c.setTimeInMillis(Long.parseLong(url.substring(base.length(), url.length() - 12)) * 1000);
		assertEquals(date, c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals("text/html; charset=UTF-8", connection.getContentType());
		try (Scanner page = new Scanner(connection.getInputStream(), "UTF-8")) {
			// The \A delimiter makes next return the whole body as one token.
			assertTrue(page.useDelimiter("\\A").next().contains(sign));
		}
	}

	@Test
	public void birthDateDialogStoresDateAndOpensHoroscope() throws Exception {
		AlwaysActivity a = start();
		a.findViewById(R.id.horoscopeButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialogPopupButton).performClick();
		// An empty date is rejected: the toast appears, the dialog stays open and no date is
		// stored.
		assertEquals("Données erronées ou manquantes", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertNull(prefs().getString("dateOfBirth", null));
		dialog.findViewById(R.id.dialogPopupDateText).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's month is 0-based, so 7 is August and the stored string is "1990-08-10".
		picker.updateDate(1990, 7, 10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the picker's result reach the dialog's date field before confirming.
		ShadowLooper.idleMainLooper();
		dialog.findViewById(R.id.dialogPopupButton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("1990-08-10", prefs().getString("dateOfBirth", null));
		// Pref.init is called with the activity before the sign and sign day that saving the date
		// stored are read.
		Pref.init(a);
		assertEquals(8, Pref.getPrefInt("sign"));
		assertEquals(10, Pref.getPrefInt("signday"));
		assertHoroscopeFor(shown(a), "1990-8-10", "Lion");
		a.onBackPressed();
		assertTrue(shown(a) instanceof MainFragment);
	}

	@Test
	public void cancelStoresNothing() {
		AlwaysActivity a = start();
		a.onZodiacButtonPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialogPopupButtonCancel).performClick();
		assertFalse(dialog.isShowing());
		assertNull(prefs().getString("dateOfBirth", null));
		// Cancel leaves home showing, with no screen pushed.
		assertTrue(shown(a) instanceof MainFragment);
	}

	@Test
	public void horoscopeOpensForStoredBirthDate() throws Exception {
		prefs().edit().putString("dateOfBirth", "1985-02-03").commit();
		AlwaysActivity a = start();
		a.findViewById(R.id.horoscopeButton).performClick();
		// The stored "1985-02-03" must come back from the url as "1985-2-3", without leading
		// zeros.
		assertHoroscopeFor(shown(a), "1985-2-3", "Verseau");
		a.onBackPressed();
		assertTrue(shown(a) instanceof MainFragment);
		// Counts shown dialogs first, so the zodiac button with a stored date can be checked to
		// open none.
		int dialogs = ShadowDialog.getShownDialogs().size();
		a.onZodiacButtonPressed();
		assertHoroscopeFor(shown(a), "1985-2-3", "Verseau");
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
