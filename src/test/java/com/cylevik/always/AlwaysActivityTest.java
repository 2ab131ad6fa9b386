/*
 * Robolectric tests of the main activity's navigation: which fragment each tab places in
 * main_container, the screen names the analytics tracker records along the way, how Back unwinds
 * locked inner screens before going home and then finishing, and what survives recreation. The
 * static helpers start and shown are reused by BirthDateTest. shown idles the main looper before
 * reading the container, and start and tap pass through it, so committed fragment transactions
 * have run before any check.
 */
package com.cylevik.always;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylevik.always.fragments.*;
import com.cylevik.always_android_fr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlwaysActivityTest {

	/**
	 * setup drives the activity to resumed and visible; idling afterwards lets the first fragment
	 * transaction run.
	 */
	static AlwaysActivity start() {
		AlwaysActivity a = Robolectric.buildActivity(AlwaysActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	static Fragment shown(FragmentActivity a) {
		ShadowLooper.idleMainLooper();
		// Idles first so a commit pending from the last click or call is applied, then returns
		// what main_container holds.
		return a.getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	static Fragment tap(AlwaysActivity a, int id) {
		a.findViewById(id).performClick();
		return shown(a);
	}

	private static List<String> screens(AlwaysActivity a) {
		List<String> names = new ArrayList<String>();
		// Keeps only hits whose &t is appview, collecting each one's &cd in the order they were
		// recorded.
		for (Map<String, String> hit : ((AlwaysApp) a.getApplication()).mTracker.hits) {
			if ("appview".equals(hit.get("&t"))) {
				names.add(hit.get("&cd"));
			}
		}
		return names;
	}

	@Test
	public void launcherShowsHomeAndTabsOpenTheirScreens() {
		AlwaysActivity a = start();
		assertTrue(shown(a) instanceof MainFragment);
		assertEquals("Accueil", ((android.widget.TextView) a.findViewById(R.id.homeButton)).getText().toString());
		assertTrue(tap(a, R.id.calendarTabButton) instanceof CalendarNewFragment);
		assertTrue(tap(a, R.id.catalogButton) instanceof CatalogFragmentProducts);
		assertTrue(tap(a, R.id.productSelectorButton) instanceof ProductFragment);
		assertTrue(tap(a, R.id.questionsButton) instanceof CatalogQuestionsFragment);
		// These two tabs show the loader before their screen is attached: it must be visible right
		// after the click and gone once the looper has run the transaction.
		View loader = a.findViewById(R.id.loader);
		a.findViewById(R.id.facebookButton).performClick();
		assertEquals(View.VISIBLE, loader.getVisibility());
		assertTrue(shown(a) instanceof FacebookFragment);
		assertEquals(View.GONE, loader.getVisibility());
		a.findViewById(R.id.siteButton).performClick();
		assertEquals(View.VISIBLE, loader.getVisibility());
		assertTrue(shown(a) instanceof ForGirlsFragment);
		assertEquals(View.GONE, loader.getVisibility());
		assertTrue(tap(a, R.id.homeButton) instanceof MainFragment);
		List<String> names = screens(a);
		// Only the last eight screen views are compared, so any views logged while starting do not
		// matter; the list ends with home because the last tap went back there.
		assertEquals(names.subList(names.size() - 8, names.size()).toString(),
				"[always home page, calander page, catalog page, product selector page, questions page, fb page, site page, always home page]");
	}

	@Test
	public void backPopsLockedInnerScreensElseGoesHomeThenLeaves() {
		AlwaysActivity a = start();
		// Locked by a tab before it pushes an inner screen: Back pops it and clears the lock.
		Fragment catalog = tap(a, R.id.catalogButton);
		a.setBackLocked(true);
		a.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new Fragment())
				.addToBackStack(null).commit();
		// Applies the pushed screen before Back is pressed, so there is a back-stack entry to pop.
		shown(a);
		a.onBackPressed();
		assertSame(catalog, shown(a));
		// Unlocked: Back from another tab goes home.
		a.onBackPressed();
		assertTrue(shown(a) instanceof MainFragment);
		// The Facebook profile sets AlwaysApp.innerFragment, which counts as the lock.
		Fragment site = tap(a, R.id.siteButton);
		a.getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_container, new FacebookProfileFragment(a, 7L, "Nom"))
				.addToBackStack(null).commit();
		shown(a);
		assertTrue(AlwaysApp.innerFragment);
		a.onBackPressed();
		assertSame(site, shown(a));
		assertFalse(AlwaysApp.innerFragment);
		// A tab change drops a lock left over.
		a.setBackLocked(true);
		tap(a, R.id.calendarTabButton);
		// The note screen is pushed over the calendar, and Back returns to it.
		Fragment calendar = shown(a);
		// Called with year 2024, month 3, day 5; the rotation test expects the same call to show
		// "5/3/2024", day first, with the month as passed.
		a.onMemoFragmentCalled(2024, 3, 5);
		assertTrue(shown(a) instanceof MemoFragment);
		a.onBackPressed();
		assertSame(calendar, shown(a));
		// Popping the note screen keeps the activity alive; the next Back goes home, and only the
		// one after that finishes.
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(shown(a) instanceof MainFragment);
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// contains is used because the note screen's view is logged in the middle of the run, not
		// at its end.
		assertTrue(screens(a).contains("add reminder page"));
	}

	private static String url(Fragment f, int id) {
		// The shadow records the last url handed to the WebView, so this reads what the fragment
		// asked to load, not a rendered page.
		return shadowOf((WebView) f.getView().findViewById(id)).getLastLoadedUrl();
	}

	@Test
	public void rotationKeepsTheScreenItsDataAndDatePickerAndClosesLoadingDialogs() {
		ActivityController<AlwaysActivity> c = Robolectric.buildActivity(AlwaysActivity.class).setup();
		// A stored birth date makes home show the sign image, which must still be visible after
		// the activity is rebuilt.
		c.get().getSharedPreferences("prefs", 0).edit().putString("dateOfBirth", "1990-08-10").commit();
		c.get().onFragmentSelected("home");
		c.recreate();
		assertTrue(shown(c.get()) instanceof MainFragment);
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.signImage).getVisibility());
		c.get().onFragmentSelected("horoscope");
		String horoscope = url(shown(c.get()), R.id.horoscopeWebView);
		c.recreate();
		assertEquals(horoscope, url(shown(c.get()), R.id.horoscopeWebView));

		tap(c.get(), R.id.siteButton);
		// The latest dialog right after the click is the loading dialog; recreating must leave it
		// closed.
		Dialog loading = ShadowDialog.getLatestDialog();
		c.recreate();
		assertFalse(loading.isShowing());
		loading = ShadowDialog.getLatestDialog();
		c.get().getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_container, new FacebookProfileFragment(c.get(), 42L, "Nom"))
				.addToBackStack(null).commit();
		shown(c.get());
		assertFalse(loading.isShowing());
		loading = ShadowDialog.getLatestDialog();
		c.recreate();
		assertFalse(loading.isShowing());
		// The profile's id 42 and name are restored in the rebuilt fragment, so the url is the one
		// built from that id.
		assertEquals("http://www.facebook.com/42", url(shown(c.get()), R.id.facebookView));
		assertEquals("Nom", ((TextView) c.get().findViewById(R.id.name)).getText().toString());
		c.get().onMemoFragmentCalled(2024, 3, 5);
		shown(c.get());
		c.recreate();
		assertEquals("5/3/2024", ((TextView) c.get().findViewById(R.id.memoHour)).getText().toString());

		// Opens the calendar's date picker and rebuilds the activity while it is open; the latest
		// dialog afterwards must be a showing picker.
		tap(c.get(), R.id.calendarTabButton).getView().findViewById(R.id.periodDate).performClick();
		c.recreate();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		Calendar d = Calendar.getInstance();
		// A date three days before today; the label is day-month-year with Calendar's 0-based
		// month plus one and a trailing space, e.g. for 7 March 2024 MONTH is 2, so it reads
		// "7-3-2024 ".
		d.add(Calendar.DAY_OF_MONTH, -3);
		picker.updateDate(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(d.get(Calendar.DAY_OF_MONTH) + "-" + (d.get(Calendar.MONTH) + 1) + "-" + d.get(Calendar.YEAR) + " ", ((TextView) shown(c.get()).getView().findViewById(R.id.periodDate)).getText().toString());
	}
}
