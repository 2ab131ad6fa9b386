/*
 * Checks the home screen under Robolectric: the days-to-next-period text, the zodiac sign icon and
 * the zodiac web task's callback. Helpers seed the "prefs" shared preferences and the
 * "myCalendars" file first, and the activity is started through AlwaysActivityTest.start only
 * after that, because the assertions read the screen straight away. Tests that start the local
 * ZodiacApiServer rely on the @After hook to stop it. One test redirects the task to other
 * addresses through the "zodiac.url" system property and clears that property at its end.
 */
package com.cylevik.always;

import static com.cylevik.always.AlwaysActivityTest.shown;
import static com.cylevik.always.AlwaysActivityTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylevik.always.fragments.MainFragment;
import com.cylevik.always.tasks.ZodiacWebServiceTask;
import com.cylevik.always.utils.FileHandler;
import com.cylevik.always_android_fr.R;
import com.cylevik.moblib.utils.Pref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import example.vendor.zodiac.ZodiacApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HomeTest {

	/**
	 * Runs after each test so that a server started by one test does not carry over into the next.
	 */
	@After
	public void stopServer() {
		ZodiacApiServer.stop();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Stores the period day in "prefs" unless it is null, in which case any earlier value stays.
	 * Then writes one Calendar per offset to "myCalendars", each set to now plus that many days
	 * plus one hour. Example: offsets -20, 10 and 38 store a date 20 days ago, one 10 days ahead
	 * and one 38 days ahead.
	 */
	private static void saveCalendar(String day, int... daysFromNow) {
		if (day != null) {
			app().getSharedPreferences("prefs", 0).edit().putString("day", day).commit();
		}
		ArrayList<Calendar> dates = new ArrayList<Calendar>();
		for (int d : daysFromNow) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, d);
			// The extra hour puts each stored date past the current moment of its own day.
			c.add(Calendar.HOUR_OF_DAY, 1);
			dates.add(c);
		}
		new FileHandler(app()).createFile(dates, "myCalendars");
	}

	private static TextView daysText() {
		return (TextView) start().findViewById(R.id.daysToPeriod);
	}

	@Test
	public void homeShowsDaysToNextPeriodFromSavedCalendar() {
		// No birth date is stored: the text hangs on the saved period day alone.
		saveCalendar("5", -20, 10, 38);
		TextView days = daysText();
		assertEquals(View.VISIBLE, days.getVisibility());
		// Of the offsets -20, 10 and 38, the nearest future date is 10 days away, which gives the
		// count of 10 in the expected text.
		assertEquals("Encore 10 jours avant vos prochaines règles", days.getText().toString());
	}

	@Test
	public void daysTextHiddenWithoutSavedDayOrLaterDate() {
		// No period day is saved, so the text is expected to stay hidden even though a future date
		// exists.
		saveCalendar(null, 10);
		assertEquals(View.GONE, daysText().getVisibility());
		// Here a day is saved but both dates are in the past, so there is no later date to count
		// down to.
		saveCalendar("5", -30, -2);
		assertEquals(View.GONE, daysText().getVisibility());
	}

	/**
	 * Gets the resource id that Robolectric's shadow bitmap records as the source of the image's
	 * drawable.
	 */
	private static int iconRes(ImageView image) {
		return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void signIconShownAfterZodiacAnswer() throws Exception {
		ZodiacApiServer.start();
		// A birth date of 1990-08-10, with sign month 8 and cutoff day 10, should lead to the leo
		// icon.
		app().getSharedPreferences("prefs", 0).edit().putString("dateOfBirth", "1990-08-10").commit();
		Pref.init(app());
		Pref.setPrefInt("sign", 8);
		Pref.setPrefInt("signday", 10);
		ImageView sign = (ImageView) start().findViewById(R.id.signImage);
		// Polls up to 200 times at 50 ms, about ten seconds, and drains the main looper each time
		// so the background answer can reach the UI thread.
		for (int i = 0; i < 200 && sign.getDrawable() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(R.drawable.leo, iconRes(sign));
	}

	@Test
	public void signIconFollowsStoredMonthAndCutoffDay() {
		AlwaysActivity a = start();
		MainFragment home = (MainFragment) shown(a);
		ImageView sign = (ImageView) a.findViewById(R.id.signImage);
		// Each row is {stored month, cutoff day, expected drawable}. The rows sit on either side
		// of a boundary, e.g. 3/20 gives pisces and 3/21 gives aries, and -1/-1 is expected to
		// fall back to capricorn.
		int[][] cases = {{3, 20, R.drawable.pisces}, {3, 21, R.drawable.aries}, {1, 20, R.drawable.capricorn},
				{1, 21, R.drawable.aquarius}, {12, 21, R.drawable.sagittarius}, {12, 22, R.drawable.capricorn},
				{-1, -1, R.drawable.capricorn}};
		Pref.init(app());
		for (int[] c : cases) {
			Pref.setPrefInt("sign", c[0]);
			Pref.setPrefInt("signday", c[1]);
			// Calls the fragment's callback directly with a dummy answer, so the icon is
			// recomputed from the prefs alone without any network.
			home.onZodiacWebServiceFinished(0, "");
			assertEquals(c[0] + "/" + c[1], c[2], iconRes(sign));
		}
	}

	/**
	 * Starts the task, then polls and idles the main looper as above. Fails if the task is not
	 * FINISHED after about ten seconds.
	 */
	private static void run(ZodiacWebServiceTask task) throws Exception {
		task.execute();
		for (int i = 0; i < 200 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
	}

	@Test
	public void zodiacTaskCallsBackOnlyWithAnAnswer() throws Exception {
		final List<String> got = new ArrayList<String>();
		ZodiacWebServiceTask.OnZodiacWebServiceFinishedListener listener = new ZodiacWebServiceTask.OnZodiacWebServiceFinishedListener() {
			@Override
			public void onZodiacWebServiceFinished(int zodiacNumber, String zodiacText) {
				got.add(zodiacNumber + " " + zodiacText);
			}
		};
		String base = ZodiacApiServer.start();
		// 1990-08-10 12:00 UTC
		run(new ZodiacWebServiceTask(650289600L, listener));
		assertEquals("[5 Lion]", got.toString());
		// The second run points at a path the server does not answer, and the third at a stopped
		// server. The final assertion expects neither run to call back, so the list still holds
		// only the first "5 Lion".
		System.setProperty("zodiac.url", base + "nope/");
		run(new ZodiacWebServiceTask(650289600L, listener));
		ZodiacApiServer.stop();
		System.setProperty("zodiac.url", base);
		run(new ZodiacWebServiceTask(650289600L, listener));
		// Clears the property so it does not leak into later tests in the same JVM.
		System.clearProperty("zodiac.url");
		assertEquals("[5 Lion]", got.toString());
	}
}
