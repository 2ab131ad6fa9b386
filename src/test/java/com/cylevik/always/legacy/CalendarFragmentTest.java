/*
 * Robolectric tests that drive CalendarFragment inside AlwaysActivity. Before each test, a fresh
 * fragment is attached to the main container and its root view is kept. One test walks the current
 * month's grid: it adds a note to day 3 through the popup, then reads the note back by long press.
 * The other walks the first-time setup panel, from its missing-length error through the date and
 * length pickers, to the encrypted preferences and the file of fifty period dates. Steps within
 * each test depend on their order, because opening the note popup wires the setup panel's next
 * button.
 */
package com.cylevik.always.legacy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylevik.always.AlwaysActivity;
import com.cylevik.always.CalendarFragment;
import com.cylevik.always.DatabaseService;
import com.cylevik.always.utils.FileHandler;
import com.cylevik.always.view.AbstractCalendarCellView;
import com.cylevik.always_android_fr.R;
import com.cylevik.moblib.utils.Pref;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

	/**
	 * These three fields are set by showInContainer before every test; every findViewById call
	 * goes through view.
	 */
	private AlwaysActivity activity;
	private CalendarFragment fragment;
	private View view;

	@Before
	public void showInContainer() {
		// setup() takes the activity through create, start and resume, so its fragment manager can
		// take the transaction.
		activity = Robolectric.buildActivity(AlwaysActivity.class).setup().get();
		fragment = new CalendarFragment();
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
		// The transaction is committed, then run at once, so the fragment has a view before
		// getView is called.
		activity.getSupportFragmentManager().executePendingTransactions();
		// Idling the main looper runs the work the fragment posted while attaching, so the grid is
		// built before the tests look at it.
		shadowOf(Looper.getMainLooper()).idle();
		view = fragment.getView();
	}

	/**
	 * This is a depth-first walk. A cell is added and not descended into, and other plain views
	 * are skipped. Cells are therefore listed in layout order, which is why index 2 is day 3.
	 */
	private static void collectCells(View v, List<AbstractCalendarCellView> cells) {
		if (v instanceof AbstractCalendarCellView) {
			cells.add((AbstractCalendarCellView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectCells(((ViewGroup) v).getChildAt(i), cells);
			}
		}
	}

	private List<AbstractCalendarCellView> cells() {
		List<AbstractCalendarCellView> cells = new ArrayList<AbstractCalendarCellView>();
		collectCells(view.findViewById(R.id.root), cells);
		return cells;
	}

	@Test
	public void monthBuildsAndDayNotesAreAddedThenShown() {
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so one is added to match the day model's text. For
		// example, MONTH 4 gives month 5 and the text year/5/3.
		int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
		// The first child of root is the built month; its first child is the header showing the
		// year and zero-padded month.
		LinearLayout built = (LinearLayout) ((LinearLayout) view.findViewById(R.id.root)).getChildAt(0);
		assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), ((TextView) built.getChildAt(0)).getText().toString());
		List<AbstractCalendarCellView> cells = cells();
		// There is one cell per day, so the count equals the month's last day (28 to 31).
		assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), cells.size());
		AbstractCalendarCellView third = cells.get(2);
		assertEquals(year + "/" + month + "/3", third.getDayModel().toString());

		// No note yet: the tap opens the popup, Save stores the note for that day.
		View popup = view.findViewById(R.id.popup);
		// performClick returns true only when a click listener is set on the cell.
		assertTrue(third.performClick());
		assertEquals(View.VISIBLE, popup.getVisibility());
		// its buttons show above the first-time setup panel, which is always there
		shadowOf(Looper.getMainLooper()).idle();
		// After layout, the Save button must be on screen (top above zero) and its bottom must not
		// go below the top of the setup panel.
		int[] save = new int[2], setup = new int[2];
		view.findViewById(R.id.save).getLocationOnScreen(save);
		view.findViewById(R.id.firstTimeDialog).getLocationOnScreen(setup);
		assertTrue(save[1] > 0 && save[1] + view.findViewById(R.id.save).getHeight() <= setup[1]);
		((EditText) view.findViewById(R.id.reminderText)).setText("Note du 3");
		view.findViewById(R.id.save).performClick();
		assertEquals(View.GONE, popup.getVisibility());
		// searchNote takes day, then one-based month, then year.
		assertEquals("Note du 3", DatabaseService.searchNote(3, month, year, activity));

		// A day with a note shows it (long press also toasts the date).
		TextView noteText = (TextView) view.findViewById(R.id.noteText);
		assertEquals("", noteText.getText().toString());
		// The note field stays empty until a day with a note is long-pressed.
		assertTrue(third.performLongClick());
		assertEquals(year + "/" + month + "/3", ShadowToast.getTextOfLatestToast());
		assertEquals("Note du 3", noteText.getText().toString());
		// A long press on a day that has a note fills the note field without opening the popup.
		assertEquals(View.GONE, popup.getVisibility());
	}

	@Test
	public void firstTimeSetupNeedsALengthThenSavesThePeriodDates() throws Exception {
		// A fresh activity shows the setup panel.
		View firstTime = view.findViewById(R.id.firstTimeDialog);
		assertEquals(View.VISIBLE, firstTime.getVisibility());
		// The next button is wired when the note popup opens.
		cells().get(0).performClick();
		// Dismissing the popup leaves the next button wired while the popup itself is hidden.
		view.findViewById(R.id.dismiss).performClick();
		assertEquals(View.GONE, view.findViewById(R.id.popup).getVisibility());

		View next = view.findViewById(R.id.next);
		// With no period length entered, the next button shows the error dialog and the panel
		// stays up.
		next.performClick();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(activity.getString(R.string.err_or_missing_data), shadowOf(error).getTitle().toString());
		assertEquals(View.VISIBLE, firstTime.getVisibility());
		error.dismiss();

		Calendar start = Calendar.getInstance();
		// The period start is set to yesterday. updateDate takes the same zero-based month that
		// Calendar.MONTH returns.
		start.add(Calendar.DAY_OF_MONTH, -1);
		view.findViewById(R.id.periodDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		// The positive button applies the date; idling runs the picker's posted callbacks.
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		view.findViewById(R.id.periodLength).performClick();
		// The test expects the fifth item of the length list (index 4) to put 5 into the field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals("5", ((EditText) view.findViewById(R.id.periodLength)).getText().toString());

		// Pref.encrypt depends on the ANDROID_ID, so one must be set before the next button
		// encrypts anything.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// Android serves PBEWithMD5AndDES from BouncyCastle: put its provider first, as there.
		Provider bc = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
		// Moving BouncyCastle to position 1 makes cipher lookups find it before the JDK providers.
		// The finally block puts it back at the end.
		Security.removeProvider(bc.getName());
		Security.insertProviderAt(bc, 1);
		try {
			next.performClick();
			assertEquals(View.GONE, firstTime.getVisibility());
			// Each stored value is compared with Pref.encrypt of the expected plain text. This
			// holds only because the same input and ANDROID_ID encrypt to the same string.
			SharedPreferences prefs = activity.getSharedPreferences("prefs", 0);
			assertNotNull(prefs.getString("periodLength", null));
			assertEquals(Pref.encrypt(activity, "5"), prefs.getString("periodLength", null));
			// The interval is never entered, yet 28 is saved.
			assertEquals(Pref.encrypt(activity, "28"), prefs.getString("periodInterval", null));
			assertFalse(prefs.getBoolean("firstTime", true));
			assertEquals(Pref.encrypt(activity, String.valueOf(start.get(Calendar.DAY_OF_MONTH))), prefs.getString("day", null));
			// The month is saved zero-based, as Calendar.MONTH returns it.
			assertEquals(Pref.encrypt(activity, String.valueOf(start.get(Calendar.MONTH))), prefs.getString("month", null));
		} finally {
			Security.removeProvider(bc.getName());
			Security.addProvider(bc);
		}

		@SuppressWarnings("unchecked")
		List<Calendar> periods = (List<Calendar>) new FileHandler(activity).getObjectFromFile("myCalendars");
		// Fifty starts, 28 days apart: the first is the chosen date and the last (index 49) is 28
		// × 49 = 1372 days later. Both year and day of year are compared because that span crosses
		// years.
		assertEquals(50, periods.size());
		assertEquals(start.get(Calendar.DAY_OF_YEAR), periods.get(0).get(Calendar.DAY_OF_YEAR));
		start.add(Calendar.DAY_OF_MONTH, 28 * 49);
		assertEquals(start.get(Calendar.YEAR), periods.get(49).get(Calendar.YEAR));
		assertEquals(start.get(Calendar.DAY_OF_YEAR), periods.get(49).get(Calendar.DAY_OF_YEAR));
	}
}
