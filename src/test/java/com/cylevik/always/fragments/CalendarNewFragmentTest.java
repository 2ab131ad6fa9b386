/*
 * Drives the calendar tab from start to finish: first-time setup through date-picker and list
 * dialogs, month navigation, saving notes through the memo screen, the options menu, and the
 * update popup's rules. State is kept in the "prefs" shared preferences and in serialized Calendar
 * lists, read back with FileHandler under "myCalendars" and "updatedPeriods". Day cells are found
 * by a tag of day, English month name and year. Tags are parsed back to LocalDate so each shown
 * cell can be checked against the period arithmetic for a given start, length and interval. Every
 * interaction idles the main looper before the next step.
 */
package com.cylevik.always.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cylevik.always.AlwaysActivity;
import com.cylevik.always.utils.FileHandler;
import com.cylevik.always_android_fr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarNewFragmentTest {

	/**
	 * English month names in calendar order, matching the month part of the cell tags; index plus
	 * one is the month number.
	 */
	private static final String[] MONTHS = new DateFormatSymbols(Locale.US).getMonths();
	/**
	 * Fixed when the test instance is built; every date in a test is computed from it.
	 */
	private final LocalDate today = LocalDate.now();
	private AlwaysActivity activity;
	private Fragment fragment;

	@Before
	public void openCalendarTab() {
		activity = Robolectric.buildActivity(AlwaysActivity.class).setup().get();
		tab();
	}

	/**
	 * Clicks the calendar tab and idles. It is also called mid-test to reopen the tab, which
	 * refreshes the fragment field.
	 */
	private void tab() {
		activity.findViewById(R.id.calendarTabButton).performClick();
		idle();
		fragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
		assertTrue(fragment instanceof CalendarNewFragment);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Looks up the view in whichever fragment now fills the main container, so lookups follow
	 * screen switches such as to the memo screen.
	 */
	private View v(int id) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	private void click(int id) {
		v(id).performClick();
		idle();
	}

	private void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	/**
	 * Opens the picker from the given view, sets the date (the dialog's month is zero-based) and
	 * confirms with the positive button.
	 */
	private void pickDate(int id, LocalDate d) {
		click(id);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Opens a list dialog from the view and clicks the item at the given position.
	 */
	private void choose(int id, int item) {
		click(id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** First-time setup: start date, length list position, interval list position, confirm. */
	private void setUpPeriod(LocalDate start, int lengthItem, int intervalItem) {
		pickDate(R.id.periodDate, start);
		choose(R.id.periodLength, lengthItem);
		choose(R.id.intervalDateUpdateFirst, intervalItem);
		click(R.id.bla);
	}

	private Button cell(LocalDate d) {
		GridView grid = (GridView) v(R.id.calendar);
		// The tag is day-Month-year with an unpadded day, e.g. 5-March-2027.
		String tag = d.getDayOfMonth() + "-" + MONTHS[d.getMonthValue() - 1] + "-" + d.getYear();
		for (int i = 0; i < grid.getChildCount(); i++) {
			Button b = (Button) grid.getChildAt(i).findViewById(R.id.calendar_day_gridcell);
			if (tag.equals(b.getTag())) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Reverses the tag format. An unknown month name makes the loop run past the array and throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static LocalDate dateOf(String tag) {
		String[] p = tag.split("-");
		int month = 0;
		while (!MONTHS[month].equals(p[1])) {
			month++;
		}
		return LocalDate.of(Integer.parseInt(p[2]), month + 1, Integer.parseInt(p[0]));
	}

	/**
	 * A cell counts as marked when its background shares a constant state with the period
	 * drawable, i.e. it was set from that resource.
	 */
	private boolean marked(Button b) {
		return b.getBackground().getConstantState() == activity.getResources()
				.getDrawable(R.drawable.androidalways_calendar_05).getConstantState();
	}

	/** Every shown day except today is marked exactly when it lies in a period of that start, length, interval. */
	private int assertMarks(LocalDate start, int length, int interval) {
		GridView grid = (GridView) v(R.id.calendar);
		// Requires every adapter cell to be laid out as a child, so no day escapes the check.
		assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
		int marks = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			Button b = (Button) grid.getChildAt(i).findViewById(R.id.calendar_day_gridcell);
			LocalDate d = dateOf((String) b.getTag());
			// A day is expected to be marked when it is on or after the start and its offset
			// modulo the interval is below the length. Example: start 10 days back, length 3,
			// interval 30 marks offsets 0 to 2, leaves 3 to 29 plain and marks 30 to 32.
			long days = ChronoUnit.DAYS.between(start, d);
			if (!d.equals(today)) {
				assertEquals(d.toString(), days >= 0 && days % interval < length, marked(b));
				marks += marked(b) ? 1 : 0;
			}
		}
		return marks;
	}

	/**
	 * Builds the expected header the way the screen is expected to: full month name and year for
	 * the first day of that month.
	 */
	private String monthTitle(LocalDate d) {
		Calendar c = Calendar.getInstance();
		c.set(d.getYear(), d.getMonthValue() - 1, 1);
		return android.text.format.DateFormat.format("MMMM yyyy", c.getTime()).toString();
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Calendar> saved(String name) {
		return (ArrayList<Calendar>) new FileHandler(activity).getObjectFromFile(name);
	}

	private static LocalDate local(Calendar c) {
		return LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void firstTimeSetupMarksPeriodDaysAndMonthsNavigate() {
		assertEquals(View.VISIBLE, v(R.id.firstTimeDialog).getVisibility());
		assertEquals(monthTitle(today), text(R.id.currentMonth));
		LocalDate start = today.minusDays(10);

		// List positions 2 and 12 are expected to show a length of "3" and an interval of "30
		// jours", hence 3 and 30 in assertMarks.
		setUpPeriod(start, 2, 12);
		assertEquals(start.getDayOfMonth() + "-" + start.getMonthValue() + "-" + start.getYear() + " ", text(R.id.periodDate));
		assertEquals("3", text(R.id.periodLength));
		assertEquals("30 jours", text(R.id.intervalDateUpdateFirst));
		assertEquals(View.GONE, v(R.id.firstTimeDialog).getVisibility());

		// A start ten days back may fall in the previous month, which the grid shows only after
		// moving back one month.
		if (start.getMonthValue() != today.getMonthValue()) {
			click(R.id.prevMonth);
		}
		assertEquals(monthTitle(start), text(R.id.currentMonth));
		assertTrue(marked(cell(start)));
		assertTrue(assertMarks(start, 3, 30) > 0);
		click(R.id.nextMonth);
		click(R.id.nextMonth);
		assertEquals(monthTitle(start.plusMonths(2)), text(R.id.currentMonth));
		assertTrue(assertMarks(start, 3, 30) > 0);

		// Opened again: no first-time popup, the update popup shows the saved choices.
		tab();
		assertEquals(View.GONE, v(R.id.firstTimeDialog).getVisibility());
		assertEquals("3", text(R.id.periodLengthUpdate));
		assertEquals("30 jours", text(R.id.intervalDateUpdateAgain));
		assertEquals(start.getDayOfMonth() + "-" + start.getMonthValue() + "-" + start.getYear() + " ", text(R.id.periodDateUpdate));
		assertEquals(monthTitle(today), text(R.id.currentMonth));
		assertMarks(start, 3, 30);
	}

	@Test
	public void reminderNoteSavedThroughMemoScreenIsShownOnCalendar() {
		setUpPeriod(today.minusDays(3), 0, 0);
		// A day of this month other than today: the first, or the second when today is the first.
		LocalDate other = today.getDayOfMonth() == 1 ? today.plusDays(1) : today.withDayOfMonth(1);
		// With no day selected, adding an event is expected only to show an error toast.
		menu(R.id.menu_add_event);
		assertEquals(activity.getString(R.string.new_event_error), ShadowToast.getTextOfLatestToast());

		cell(today).performClick();
		idle();
		assertEquals(View.GONE, v(R.id.noteText).getVisibility());
		menu(R.id.menu_add_event);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MemoFragment);
		assertEquals(today.getDayOfMonth() + "/" + today.getMonthValue() + "/" + today.getYear(), text(R.id.memoHour));

		// Saving with empty text is expected to keep the memo screen open and show an error toast.
		click(R.id.save);
		assertEquals(activity.getString(R.string.add_event_error), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MemoFragment);
		((EditText) v(R.id.memoText)).setText("Rappel 1");
		click(R.id.save);

		// assertSame shows that the very same calendar fragment instance is back in the container
		// after saving.
		assertSame(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.main_container));
		assertEquals(View.VISIBLE, ((View) cell(today).getParent()).findViewById(R.id.noteIndicator).getVisibility());
		assertEquals(View.GONE, ((View) cell(other).getParent()).findViewById(R.id.noteIndicator).getVisibility());
		cell(today).performClick();
		idle();
		assertEquals(View.VISIBLE, v(R.id.noteBullet).getVisibility());
		assertEquals("Rappel 1", text(R.id.noteText));

		// Cancel goes back and saves nothing.
		cell(other).performClick();
		idle();
		assertEquals(View.GONE, v(R.id.noteText).getVisibility());
		menu(R.id.menu_add_event);
		((EditText) v(R.id.memoText)).setText("Rappel 2");
		click(R.id.dismiss);
		assertSame(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.main_container));
		assertEquals(View.GONE, ((View) cell(other).getParent()).findViewById(R.id.noteIndicator).getVisibility());
	}

	@Test
	public void optionsMenuOpensExplanationAndUpdatePopup() {
		// Closes the first-time popup so the menu can be inspected.
		click(R.id.dismissMainPopup);
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertNotNull(menu.findItem(R.id.menu_add_event));
		assertEquals(activity.getString(R.string.explanation), menu.findItem(R.id.menu_explanation).getTitle().toString());
		assertNotNull(menu.findItem(R.id.menu_update));

		menu(R.id.menu_explanation);
		assertEquals(View.VISIBLE, v(R.id.calendarAbout).getVisibility());
		click(R.id.closeBtn);
		assertEquals(View.GONE, v(R.id.calendarAbout).getVisibility());

		menu(R.id.menu_update);
		assertEquals(View.VISIBLE, v(R.id.updatePeriodDate).getVisibility());
		// While the update popup is open, the month arrows are expected not to move; once it is
		// closed, they do.
		click(R.id.nextMonth);
		assertEquals(monthTitle(today), text(R.id.currentMonth));
		click(R.id.UpdateMainPopup);
		assertEquals(View.GONE, v(R.id.updatePeriodDate).getVisibility());
		click(R.id.nextMonth);
		assertEquals(monthTitle(today.plusMonths(1)), text(R.id.currentMonth));
	}

	@Test
	public void intervalAndFifteenDayUpdateRules() {
		// The start is 40 days back so that updates at +10 and +30 test both sides of the 15-day
		// rule.
		LocalDate s = today.minusDays(40);
		// Interval position 0 always means 28 days.
		setUpPeriod(s, 4, 0);
		ArrayList<Calendar> starts = saved("myCalendars");
		// Setup with interval position 0 is expected to write 50 predicted starts, the first at s
		// and each 28 days after the previous one.
		assertEquals(50, starts.size());
		assertEquals(s, local(starts.get(0)));
		assertEquals(s.plusDays(28), local(starts.get(1)));

		// Within 15 days of the last entry: replaces it; the chosen interval gives the step.
		menu(R.id.menu_update);
		pickDate(R.id.periodDateUpdate, s.plusDays(10));
		// Position 12 meant 30 days in the first-time setup, so predictions restart at s+10 and
		// step to s+40.
		choose(R.id.intervalDateUpdateAgain, 12);
		click(R.id.sendUpdateButton);
		assertEquals(View.GONE, v(R.id.updatePeriodDate).getVisibility());
		assertEquals(1, saved("updatedPeriods").size());
		starts = saved("myCalendars");
		assertEquals(s.plusDays(10), local(starts.get(0)));
		assertEquals(s.plusDays(40), local(starts.get(1)));

		// More than 15 days later: appended; predictions still start from the earliest entry.
		menu(R.id.menu_update);
		// s+30 is 20 days after the s+10 entry, more than 15, so it is expected to be appended as
		// a second entry.
		pickDate(R.id.periodDateUpdate, s.plusDays(30));
		click(R.id.sendUpdateButton);
		ArrayList<Calendar> updates = saved("updatedPeriods");
		assertEquals(2, updates.size());
		assertEquals(s.plusDays(30), local(updates.get(1)));
		assertEquals(s.plusDays(10), local(saved("myCalendars").get(0)));

		// Reopened, an update that picks no interval keeps the saved 30 days.
		tab();
		menu(R.id.menu_update);
		// s+31 is one day after the s+30 entry, so it replaces that entry. With no interval
		// picked, the step stays 30 and the second prediction is still s+40.
		pickDate(R.id.periodDateUpdate, s.plusDays(31));
		click(R.id.sendUpdateButton);
		assertEquals(s.plusDays(31), local(saved("updatedPeriods").get(1)));
		starts = saved("myCalendars");
		assertEquals(s.plusDays(40), local(starts.get(1)));
		// Length position 4 from setup is stored as the string "5", just as position 2 showed "3"
		// in the first test.
		assertEquals(5, Integer.parseInt(activity.getSharedPreferences("prefs", 0).getString("periodLength", "")));

		// The grid counts February 29 days in a leap year and January 31.
		CalendarNewFragment calendar = (CalendarNewFragment) fragment;
		// Builds adapters for chosen months: 2028 is a leap year and 2027 is not.
		assertEquals(29, whiteDays(calendar.new GridCellAdapter(activity, 0, 2, 2028), "February"));
		assertEquals(31, whiteDays(calendar.new GridCellAdapter(activity, 0, 1, 2028), "January"));
		assertEquals(28, whiteDays(calendar.new GridCellAdapter(activity, 0, 2, 2027), "February"));
	}

	/**
	 * Counts the adapter's items that name the given month and do not contain GREY; the tests
	 * expect this to equal the month's length.
	 */
	private static int whiteDays(CalendarNewFragment.GridCellAdapter adapter, String month) {
		int n = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			n += adapter.getItem(i).contains("-" + month + "-") && !adapter.getItem(i).contains("GREY") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void missingLengthOrDateShowsErrorAndSavesNothing() {
		String error = activity.getString(R.string.err_or_missing_data);
		// First time with a date but no length.
		pickDate(R.id.periodDate, today.minusDays(5));
		// With no length chosen, confirming is expected to raise an alert titled with the
		// missing-data error, keep the popup open and save nothing.
		click(R.id.bla);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(error, shadowOf(alert).getTitle().toString());
		assertEquals(View.VISIBLE, v(R.id.firstTimeDialog).getVisibility());
		assertNull(saved("myCalendars"));

		// Update popup with a length but no date: the 14-character prompt means not chosen.
		tab();
		click(R.id.dismissMainPopup);
		click(R.id.updateButton);
		assertEquals(14, text(R.id.periodDateUpdate).length());
		choose(R.id.periodLengthUpdate, 3);
		click(R.id.sendUpdateButton);
		// assertNotSame shows that a new alert was raised, so the title check does not read the
		// earlier one.
		assertNotSame(alert, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(View.VISIBLE, v(R.id.updatePeriodDate).getVisibility());
		assertNull(saved("myCalendars"));

		// Update popup with a date but no length: the popup closes and nothing is saved.
		tab();
		click(R.id.dismissMainPopup);
		click(R.id.updateButton);
		pickDate(R.id.periodDateUpdate, today.minusDays(5));
		click(R.id.sendUpdateButton);
		// This case closes the popup without an error and without saving anything; the firstTime
		// flag stays at its default of true.
		assertEquals(View.GONE, v(R.id.updatePeriodDate).getVisibility());
		assertNull(saved("myCalendars"));
		assertTrue(activity.getSharedPreferences("prefs", 0).getBoolean("firstTime", true));
	}
}
