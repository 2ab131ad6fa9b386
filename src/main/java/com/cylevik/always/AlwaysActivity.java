package com.cylevik.always;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.cylevik.always.fragments.CalendarNewFragment;
import com.cylevik.always.fragments.CatalogFragmentProducts;
import com.cylevik.always.fragments.CatalogQuestionsFragment;
import com.cylevik.always.fragments.FacebookFragment;
import com.cylevik.always.fragments.ForGirlsFragment;
import com.cylevik.always.fragments.HoroscopeFragment;
import com.cylevik.always.fragments.MainFragment;
import com.cylevik.always.fragments.MemoFragment;
import com.cylevik.always.fragments.ProductFragment;
import com.cylevik.always.utils.Logger;
import com.cylevik.always_android_fr.R;
import com.cylevik.moblib.utils.Pref;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The launcher: a tab bar over main_container. Tabs replace the container without a back stack;
 * inner screens pushed on the back stack (catalog, selector, questions, Facebook profile, notes)
 * are popped by Back first.
 */
public class AlwaysActivity extends FragmentActivity implements MainFragment.OnFragmentSelectedListener,
		MainFragment.ZodiacPopupListener, FragmentFinishedLoadingListener, OnMemoFragmentCalledListener {

	/** How the birth date is kept under "dateOfBirth" in the "prefs" preferences. */
	static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * While true, Back pops the pushed inner screen and clears the lock, instead of going home or
	 * leaving.
	 */
	private boolean backLocked = false;
	/** The screen the last tab (or home's buttons) put in main_container. */
	private Fragment screen;
	/**
	 * Shown for the Facebook and site screens until onFragmentFinishedLoading hides it.
	 */
	private View loader;
	private Dialog birthDateDialog;
	/**
	 * Null until a date is set in the picker, and reset each time the dialog opens, so only a date
	 * from the current dialog is stored.
	 */
	private Calendar pickedDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		loader = findViewById(R.id.loader);
		// Every tab goes through onFragmentSelected, the same path home's buttons use.
		setTab(R.id.homeButton, "home");
		setTab(R.id.calendarTabButton, "calendar");
		setTab(R.id.catalogButton, "catalog");
		setTab(R.id.productSelectorButton, "product selector");
		setTab(R.id.questionsButton, "questions");
		setTab(R.id.facebookButton, "facebook");
		setTab(R.id.siteButton, "site");
		// Re-created (rotation, process restore): the fragment manager brings the screen back.
		if (savedInstanceState == null) {
			showHome();
		} else {
			// Without this, screen stays null. Back would then see the restored fragment as a
			// pushed one and pop an empty stack, instead of going home or finishing.
			screen = getSupportFragmentManager().findFragmentById(R.id.main_container);
		}
	}

	private void setTab(int id, final String tag) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFragmentSelected(tag);
			}
		});
	}

	@Override
	public void onFragmentSelected(String tag) {
		// A tag not listed below changes nothing.
		Logger.l("onFragmentSelected " + tag);
		if ("home".equals(tag)) {
			showHome();
		} else if ("calendar".equals(tag)) {
			showScreen(new CalendarNewFragment(), "calander page");
		} else if ("horoscope".equals(tag)) {
			// The horoscope gets the birth date in seconds; with no stored date this is the
			// current time.
			showScreen(new HoroscopeFragment(birthUnixTime()), "horoscope page");
		} else if ("catalog".equals(tag)) {
			showScreen(new CatalogFragmentProducts(), "catalog page");
		} else if ("product selector".equals(tag)) {
			showScreen(new ProductFragment(), "product selector page");
		} else if ("questions".equals(tag)) {
			showScreen(new CatalogQuestionsFragment(), "questions page");
		} else if ("facebook".equals(tag)) {
			// FacebookFragment and ForGirlsFragment report back through onFragmentFinishedLoading.
			loader.setVisibility(View.VISIBLE);
			showScreen(new FacebookFragment(), "fb page");
		} else if ("site".equals(tag)) {
			loader.setVisibility(View.VISIBLE);
			showScreen(new ForGirlsFragment(), "site page");
		}
	}

	/**
	 * Home for the stored birth date, month 0-based, or -1, -1, -1 when none is stored.
	 */
	private void showHome() {
		Calendar birth = storedBirthDate();
		if (birth != null) {
			// Calendar.MONTH is 0-based, so May is passed as 4.
			showScreen(new MainFragment(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH),
					birth.get(Calendar.DAY_OF_MONTH)), "always home page");
		} else {
			showScreen(new MainFragment(-1, -1, -1), "always home page");
		}
	}

	/**
	 * Drops whatever was pushed on the back stack and the Back lock, then shows the screen.
	 */
	private void showScreen(Fragment fragment, String screenName) {
		FragmentManager fm = getSupportFragmentManager();
		// A null name with INCLUSIVE pops every entry, so Back from a tab never lands on an inner
		// screen of another tab.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		setBackLocked(false);
		// The Facebook profile flag lives on AlwaysApp and is cleared together with the lock.
		AlwaysApp.innerFragment = false;
		screen = fragment;
		fm.beginTransaction().replace(R.id.main_container, fragment).commit();
		((AlwaysApp) getApplication()).sendScreen(screenName);
	}

	/** The stored birth date, or null when none is stored or it does not parse. */
	private Calendar storedBirthDate() {
		String dateOfBirth = getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("dateOfBirth", null);
		if (dateOfBirth == null) {
			return null;
		}
		try {
			Calendar birth = Calendar.getInstance();
			// The same pattern and locale showHoroscop writes with, so a stored value always reads
			// back.
			birth.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(dateOfBirth));
			return birth;
		} catch (Exception e) {
			Logger.l("AlwaysActivity", e);
			return null;
		}
	}

	/**
	 * Seconds of the stored birth date, at the current time of day as MainFragment computes them.
	 */
	private long birthUnixTime() {
		// Example: stored 1990-05-12 at 14:30 now gives the seconds of 1990-05-12 14:30, local
		// time zone.
		Calendar birth = storedBirthDate();
		Calendar dateOfBirth = Calendar.getInstance();
		if (birth != null) {
			dateOfBirth.set(Calendar.YEAR, birth.get(Calendar.YEAR));
			dateOfBirth.set(Calendar.MONTH, birth.get(Calendar.MONTH));
			dateOfBirth.set(Calendar.DAY_OF_MONTH, birth.get(Calendar.DAY_OF_MONTH));
		}
		return dateOfBirth.getTimeInMillis() / 1000;
	}

	@Override
	public void onZodiacButtonPressed() {
		if (storedBirthDate() != null) {
			onFragmentSelected("horoscope");
		} else {
			showHoroscop();
		}
	}

	/**
	 * The birth-date dialog: the date text opens a DatePickerDialog; confirm stores the date and
	 * opens the horoscope, or shows err_or_missing_data when no date was picked.
	 */
	@Override
	public void showHoroscop() {
		// A date picked in an earlier, cancelled dialog must not count.
		pickedDate = null;
		birthDateDialog = new Dialog(this);
		birthDateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		birthDateDialog.setContentView(R.layout.horoscop_no_birdthday_dialog);
		final TextView dateText = (TextView) birthDateDialog.findViewById(R.id.dialogPopupDateText);
		dateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar now = Calendar.getInstance();
				// The picker opens on today's date.
				new DatePickerDialog(AlwaysActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// clear() zeroes the time fields, so only the date is kept; monthOfYear is
						// 0-based, as Calendar expects.
						pickedDate = Calendar.getInstance();
						pickedDate.clear();
						pickedDate.set(year, monthOfYear, dayOfMonth);
						// Shown with a 1-based month: year 1990, monthOfYear 4, day 12 reads
						// "12/5/1990".
						dateText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
					}
				}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		birthDateDialog.findViewById(R.id.dialogPopupButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pickedDate == null) {
					Toast.makeText(AlwaysActivity.this, R.string.err_or_missing_data, Toast.LENGTH_SHORT).show();
					return;
				}
				SharedPreferences.Editor editor = getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
				editor.putString("dateOfBirth", new SimpleDateFormat(DATE_FORMAT, Locale.US).format(pickedDate.getTime()));
				// showHome below reads the date back from these preferences.
				editor.commit();
				// MainFragment.calcSignIcon reads the month 1-12 and the day.
				Pref.init(AlwaysActivity.this);
				Pref.setPrefInt("sign", pickedDate.get(Calendar.MONTH) + 1);
				Pref.setPrefInt("signday", pickedDate.get(Calendar.DAY_OF_MONTH));
				birthDateDialog.dismiss();
				// Home is rebuilt with the new date first; the horoscope then replaces it.
				showHome();
				onFragmentSelected("horoscope");
			}
		});
		birthDateDialog.findViewById(R.id.dialogPopupButtonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				birthDateDialog.dismiss();
			}
		});
		birthDateDialog.show();
	}

	@Override
	public void onFragmentFinishedLoading() {
		loader.setVisibility(View.GONE);
	}

	/**
	 * Opens the note screen for the day (month 1-based) over the calendar, on the back stack.
	 */
	@Override
	public void onMemoFragmentCalled(int year, int month, int day) {
		// On the back stack, so Back (top fragment differs from screen) pops it back to the
		// calendar. The month stays 1-based.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_container, new MemoFragment(year, month, day))
				.addToBackStack(null).commit();
		((AlwaysApp) getApplication()).sendScreen("add reminder page");
	}

	/**
	 * Set by the catalog, product-selector and questions screens before they push an inner screen.
	 */
	public void setBackLocked(boolean locked) {
		backLocked = locked;
	}

	/**
	 * Locked (or an inner Facebook profile shown): pops the inner screen and clears the lock. Else
	 * pops a pushed note, returns home from any other screen, and leaves from home.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		// The inner-screen case comes first, since the top fragment check below would also pop it
		// but leave the lock set.
		if (backLocked || AlwaysApp.innerFragment) {
			setBackLocked(false);
			AlwaysApp.innerFragment = false;
			fm.popBackStack();
		} else if (fm.findFragmentById(R.id.main_container) != screen) {
			fm.popBackStack();
		} else if (!(screen instanceof MainFragment)) {
			showHome();
		} else {
			finish();
		}
	}
}
