/*
 * Shows a month grid of day buttons, marks predicted period days and days that have a note, and
 * lets the user enter the last period start date, its length and the cycle interval. onCreateView
 * reads the "prefs" preferences (initVariables), binds the views, wires the listeners, loads the
 * saved list of predicted start dates, and builds a GridCellAdapter for the current month.
 * Confirming the first-time dialog (closeFirstPage) or the update popup (updateNewPeriod) saves
 * the entries to preferences, merges the date into the "updatedPeriods" file, writes 50 predicted
 * dates and rebuilds the grid. The picked date lives in mYear, mMonth and mDay, with a 0-based
 * month. The calendarEnabled flag blocks grid taps and month paging while a popup is open.
 */
package com.cylevik.always.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylevik.always.DatabaseService;
import com.cylevik.always.FragmentFinishedLoadingListener;
import com.cylevik.always.OnMemoFragmentCalledListener;
import com.cylevik.always.utils.FileHandler;
import com.cylevik.always.utils.Logger;
import com.cylevik.always_android_fr.R;
import com.cylevik.moblib.utils.GoogleAnalyticsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class CalendarNewFragment extends Fragment implements OnClickListener,
		OnDateSetListener {

	private static final String tag = "SimpleCalendarViewActivity";
	private static final String dateTemplate = "MMMM yyyy";
    /**
     * English month names. getMonthAsInt and parseDate turn the names in cell tags back into
     * 1-based numbers, and GridCellAdapter writes those tags from its own identical array, so the
     * two arrays must stay in the same order.
     */
    private final String[] months = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    /**
     * Tag of the last tapped cell, in the "day-MonthName-year" form. getView compares it
     * case-insensitively to each cell to draw the selection highlight.
     */
    public String day_selected;
	private Button currentMonth;
	private ImageView prevMonth;
	private ImageView nextMonth;
	private GridView calendarView;
	private GridCellAdapter adapter;
	/**
	 * Drives the "MMMM yyyy" header. setGridCellAdapterToDate moves it to whichever month is
	 * shown.
	 */
	private Calendar _calendar;
	@SuppressWarnings("unused")
	private int month, year;
	/**
	 * The year when the view was created. getView draws the TODAY highlight only when the shown
	 * year equals it.
	 */
	private int currentYear;
	protected String chosenString;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * The last period start date that was entered: mYear, mMonth (0-11, as Calendar and DatePicker
	 * use) and mDay. days is the index of the chosen entry in intervals.
	 */
	int mYear;
	int mMonth;
	int mDay, days;
	FileHandler fileHandler;
	/**
	 * Predicted period start dates. They are loaded from the "myCalendars" file or rebuilt by
	 * createAndSavePeriodArray, and isAPeriodDay scans them.
	 */
	ArrayList<Calendar> calendars;
	ImageView noteBullet;
	/**
	 * Date of the last tapped cell. initVariables fills the month from Calendar.MONTH (0-11),
	 * while addOrShowNote fills it through getMonthAsInt (1-12). The memo listener and the grid
	 * rebuild after a tap both read these fields.
	 */
	int globalDay, globalMonth, globalYear;
	ImageView UpdateMainPopup;
	ImageView dismissMainPopup;
	ImageView dismissUpdatePopup;
	ImageView sendUpdateButton;
	ImageView updateButton;
	ImageView calendarMenuBtn;
	TextView periodDate;
	TextView periodLength;
	ImageView next;
	RelativeLayout firstTimeDialog;
	Button save;
	Button dismiss;
	ImageView closeAboutBtn;
	RelativeLayout calendarAbout;
	RelativeLayout updatePeriodDate;
	private TextView periodDateUpdate;
	TextView intervalDateUpdateFirst;
	TextView intervalDateUpdateAgain;
	private TextView periodLengthUpdate;
	private TextView popupHeader;
	RelativeLayout popup;
	FragmentManager fm;
	EditText reminderText;
	TextView noteText;
	ArrayList<Calendar> updatedPeriods; // used to save updated periods which
										// the user inserted manually
	Editor editor;
	/**
	 * Chosen period length in days (1-9), or -1 until one is picked in this session. dataIsValid
	 * rejects -1, and savePeriodDetailsToPrefs stores the value as "periodLength".
	 */
	int checkedPeriodLengthItem;
	CharSequence[] periodLengths;
	/**
	 * Read from the "firstTime" preference, which defaults to true. While it is true, the
	 * first-time dialog is shown and the grid is disabled.
	 */
	boolean firstTime;
	Activity activity;
	/**
	 * Number of consecutive days that isAPeriodDay marks from each predicted start. It is 0, so
	 * nothing is marked, when the preference is missing or cannot be parsed.
	 */
	int periodLengthInt;
	OnMemoFragmentCalledListener memoListener;
	/**
	 * False while the first-time dialog or the update popup is open. Month paging and cell taps
	 * are ignored while it is false.
	 */
	boolean calendarEnabled = true;
	TextView _memo = null;
	/**
	 * Set by a cell tap and cleared in onPause and onDestroyView. The add-reminder menu item
	 * requires it.
	 */
	public boolean day_chosen = false;
	FragmentFinishedLoadingListener listener;
	protected int counter = 0;
	/**
	 * Selected index in intervals. Index 0 makes createAndSavePeriodArray use 28 days whatever the
	 * default string holds.
	 */
	int checkedIntervalPosition = 0;
	/**
	 * Index 0 holds the default entry, and indexes 1-19 hold the interval19-interval37 resources.
	 * savePeriodDetailsToPrefs parses the first two characters of the chosen entry as a day count.
	 */
	String[] intervals = new String[20];
	SharedPreferences settings;
	static String PREFS_NAME;
	boolean log_enabled;
	String LOG_TAG;

	public CalendarNewFragment() {
	}

    /**
     * gets a month as a string and returns it as the number of that month
     *
     * @param monthName
     * @return month number (Jan == 1, Feb == 2 etc.)
     */
	private int getMonthAsInt(String monthName) {

		// Linear search over the month names. For example, "March" gives 3. A name that is not
		// found falls back to 1, so a bad tag is read as January instead of throwing.
		for (int i = 0; i < 12; i++) {
			if (months[i].equals(monthName)) {
				return i + 1;
			}
		}
		return 1;
	}

	/** Called to create the fragment's view. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.simple_calendar_view, container,
				false);

		activity = getActivity();

        // With no attached activity, the inflated view is returned with nothing bound and no
        // listeners set.
        if (activity != null) {

            // The position in this array is stored as the "days" preference, so changing the order
            // would change what a saved choice means.
            intervals[0] = getActivity().getString(R.string.defaultInterval);
            intervals[1] = getActivity().getString(R.string.interval19);
            intervals[2] = getActivity().getString(R.string.interval20);
            intervals[3] = getActivity().getString(R.string.interval21);
            intervals[4] = getActivity().getString(R.string.interval22);
            intervals[5] = getActivity().getString(R.string.interval23);
            intervals[6] = getActivity().getString(R.string.interval24);
            intervals[7] = getActivity().getString(R.string.interval25);
            intervals[8] = getActivity().getString(R.string.interval26);
            intervals[9] = getActivity().getString(R.string.interval27);
            intervals[10] = getActivity().getString(R.string.interval28);
            intervals[11] = getActivity().getString(R.string.interval29);
            intervals[12] = getActivity().getString(R.string.interval30);
            intervals[13] = getActivity().getString(R.string.interval31);
            intervals[14] = getActivity().getString(R.string.interval32);
            intervals[15] = getActivity().getString(R.string.interval33);
            intervals[16] = getActivity().getString(R.string.interval34);
            intervals[17] = getActivity().getString(R.string.interval35);
            intervals[18] = getActivity().getString(R.string.interval36);
            intervals[19] = getActivity().getString(R.string.interval37);

            // Order matters here. initVariables reads days and firstTime, which initViews uses.
            // setListeners needs the views that initViews found. handlePeriodDates loads calendars
            // and periodLengthInt, which the next block reads.
            initVariables(activity, view);
            initViews(view);

            setListeners(activity, view);
            handlePeriodDates();


            // When a period length has been saved, the update popup is pre-filled with that length
            // and with the first stored predicted start. This step reads calendars.get(0), so it
            // relies on the "myCalendars" file being present whenever a length is stored.
            if (periodLengthInt > 0) {
                periodLengthUpdate.setText("" + periodLengthInt);
                Calendar calendar = calendars.get(0);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                // Same day-(month+1)-year text as updateDisplay, with the 0-based month shifted.
                // For example, day 3 with month index 0 becomes "3-1-year ".
                periodDateUpdate
                        .setText(new StringBuilder().append(day).append("-")
                                .append(month + 1).append("-").append(year)
                                .append(" "));
            }

            // next is the confirm button of the first-time dialog. Its clicks go to this
            // fragment's onClick.
            next.setOnClickListener(this);

            // Initialize calendar for current month and year
            _calendar = Calendar.getInstance(Locale.getDefault());

            // Set current month
            month = _calendar.get(Calendar.MONTH) + 1;

            // Set current year
            year = _calendar.get(Calendar.YEAR);
            Log.d(tag, "Calendar Instance:= " + "Month: " + month + " "
                    + "Year: " + year);

            // Set calendar views

            prevMonth = (ImageView) view.findViewById(R.id.prevMonth);
            prevMonth.setOnClickListener(this);

            currentMonth = (Button) view.findViewById(R.id.currentMonth);
            currentMonth.setText(DateFormat.format(dateTemplate, _calendar
                    .getTime()));

            nextMonth = (ImageView) view.findViewById(R.id.nextMonth);
            nextMonth.setOnClickListener(this);

            // The grid is populated by a GridCellAdapter that is rebuilt for each shown month.
            calendarView = (GridView) view.findViewById(R.id.calendar);

            // get current year
            currentYear = Calendar.getInstance().get(Calendar.YEAR);

            // Initialze adapter

            adapter = new GridCellAdapter(activity,
                    R.id.calendar_day_gridcell, month, year);
            adapter.notifyDataSetChanged();
            calendarView.setAdapter(adapter);

            // For returning users, the popup gets its regular header and the saved period data is
            // loaded again.
            if (!firstTime) {
                popupHeader
                        .setText(getActivity()
                                .getResources()
                                .getString(
                                        R.string.calendar_popup_header_text));
                handlePeriodDates();

            }
        }

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Takes a 1-based month. It replaces the adapter instead of updating it, and moves _calendar
	 * (which uses a 0-based month, hence month - 1) so that the header matches the grid.
	 */
	private void setGridCellAdapterToDate(int month, int year) {

		adapter = new GridCellAdapter(activity, R.id.calendar_day_gridcell,
				month, year);

		_calendar.set(year, month - 1, _calendar.get(Calendar.DAY_OF_MONTH));
		currentMonth.setText(DateFormat.format(dateTemplate,
				_calendar.getTime()));

		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Confirming the first-time dialog saves only if closeFirstPage finds the data valid. In
		// either case, the grid is re-enabled and returned to the current month.
		if (v == next) {
			GoogleAnalyticsUtils.analyticsSendEvent(getActivity(),
					"first update calander popup", "tap", "confirm button",
					0L);
			closeFirstPage();

			calendarEnabled = true;

			Calendar cal = Calendar.getInstance();
			int month = cal.get(Calendar.MONTH) + 1;
			int year = cal.get(Calendar.YEAR);

			setGridCellAdapterToDate(month, year);
			this.month = cal.get(Calendar.MONTH) + 1;
			this.year = cal.get(Calendar.YEAR);
		}

		if (calendarEnabled) {
			if (v == prevMonth) {
				// Paging back from January wraps to December of the previous year. For example,
				// month 1 of year Y becomes month 12 of Y-1. The global date moves with it, and
				// its day resets to 1.
				if (month <= 1) {
					globalMonth = 12;
					month = 12;

					globalYear--;
					this.year--;

					globalDay = 1;
				} else {
					globalMonth--;
					month--;
					globalDay = 1;
				}
				Log.d(tag, "Setting Prev Month in GridCellAdapter: " + "Month: "
						+ month + " Year: " + this.year);
				setGridCellAdapterToDate(month, this.year);
			}
			if (v == nextMonth) {
				// Paging forward from December (month 12) wraps to January of the next year.
				// Otherwise the month is incremented, and the global day resets to 1.
				if (month > 11) {
					globalMonth = 1;
					month = 1;

					globalYear++;
					this.year++;

					globalDay = 1;

				} else {
					globalMonth++;
					month++;
					globalDay = 1;
				}
				Log.d(tag, "Setting Next Month in GridCellAdapter: " + "Month: "
						+ month + " Year: " + this.year);
				setGridCellAdapterToDate(month, this.year);
			}

		}

	}

	private void handlePeriodDates() {
		loadPeriodArrayFromFile();
	}

	/**
	 * Shows the date picker with this fragment as its target. The picked date comes back through
	 * onDateSet. The transaction is added to the back stack, so the back key can dismiss the
	 * picker.
	 */
	private void callFragmentDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = new DatePickerDialogFragment(this);
        newFragment.show(ft, "dialog");

    }

	private void setListeners(Activity myActivity, View myView) {
		// Each pair of fields (the First and Again interval fields, periodDate and
		// periodDateUpdate, periodLength and periodLengthUpdate) belongs to the first-time dialog
		// and the update popup. Both fields in a pair write the same state fields. Every handler
		// sends an analytics event before acting.
		intervalDateUpdateFirst.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				GoogleAnalyticsUtils.analyticsSendEvent(
						CalendarNewFragment.this.getActivity(),
						"first update calander popup", "tap",
						"gap between this period and the one before", 0L);
				openIntervalDialogueFirst(checkedIntervalPosition);

			}
		});
		intervalDateUpdateAgain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoogleAnalyticsUtils.analyticsSendEvent(
						CalendarNewFragment.this.getActivity(),
						"update calander popup", "tap",
						"gap between this period and the one before", 0L);
				openIntervalDialogueAgain(checkedIntervalPosition);
			}
		});

		closeAboutBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalyticsUtils.analyticsSendEvent(
						CalendarNewFragment.this.getActivity(),
						"more info popup", "tap", "close button", 0L);

				calendarAbout.setVisibility(View.GONE);

			}
		});

		updateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the update popup and disables the grid until the popup is confirmed or
				// dismissed.
				calendarEnabled = false;
				updatePeriodDate.setVisibility(View.VISIBLE);
				GoogleAnalyticsUtils.analyticsSendEvent(
						CalendarNewFragment.this.getActivity(),
						"calander page", "tap", "update calander", 0L);
			}
		});
		dismissMainPopup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalyticsUtils.analyticsSendEvent(
						CalendarNewFragment.this.getActivity(),
						"first update calander popup", "tap", "later button",
						0L);

				// Dismisses the first-time dialog without saving. The "firstTime" preference stays
				// true, so the dialog comes back on the next view creation.
				firstTimeDialog.setVisibility(View.GONE);

				calendarEnabled = true;
			}
		});

		UpdateMainPopup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoogleAnalyticsUtils.analyticsSendEvent(
						CalendarNewFragment.this.getActivity(),
						"update calander popup", "tap", "later button", 0L);

				// Closes the update popup without saving and re-enables the grid.
				updatePeriodDate.setVisibility(View.GONE);

				calendarEnabled = true;
			}
		});

		calendarMenuBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				getActivity().openOptionsMenu();

			}
		});

		periodDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalyticsUtils.analyticsSendEvent(
						CalendarNewFragment.this.getActivity(),
						"first update calander popup", "tap",
						"last period date", 0L);

				Log.d("PERIOD DATE", "PERIOD DATE BUTTON");
				callFragmentDialog();
			}
		});

		periodDateUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoogleAnalyticsUtils.analyticsSendEvent(
						CalendarNewFragment.this.getActivity(),
						"update calander popup", "tap", "last period date",
						0L);

				Log.d("PERIOD DATE", "PERIOD DATE BUTTON");
				callFragmentDialog();
			}
		});

		periodLength.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalyticsUtils.analyticsSendEvent(
						CalendarNewFragment.this.getActivity(),
						"update calander popup", "tap", "length of last period",
						0L);

				openPeriodLengthDialogue(checkedPeriodLengthItem);
			}
		});

		periodLengthUpdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalyticsUtils.analyticsSendEvent(
						CalendarNewFragment.this.getActivity(),
						"first update calander popup", "tap",
						"last period date", 0L);

				openPeriodLengthDialogue(checkedPeriodLengthItem);
			}
		});

		sendUpdateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoogleAnalyticsUtils.analyticsSendEvent(
						CalendarNewFragment.this.getActivity(),
						"update calander popup", "tap", "confirm button", 0L);

				try {
					// If no length was picked in this session, the length already shown in the
					// field is used instead, for example "5" from an earlier save. Text that is
					// not a number makes Integer.valueOf throw, and the catch below handles it.
					if (checkedPeriodLengthItem == -1
							&& periodLengthUpdate.getText().toString() != null) {
						checkedPeriodLengthItem = Integer.valueOf(
								periodLengthUpdate.getText().toString()).intValue();
						calendarEnabled = true;
					}
					// Checks the entered date and saves only when the check passes. Otherwise it
					// shows the error dialog and leaves the popup open.
					updateNewPeriod();
				} catch (Exception e) {
					// close the update popup dialog and enable the calendar; nothing was saved
					if (updatePeriodDate != null) {
						updatePeriodDate.setVisibility(View.GONE);
					}
					calendarEnabled = true;
					showErrorDialog();
				}

			}
		});
	}

	private void updateNewPeriod() {

		// Both calendars carry the current time of day. The one-hour allowance keeps today's date
		// from counting as later than now, while any later day is still refused.
		Calendar currentTime = Calendar.getInstance();
		currentTime.add(Calendar.HOUR, 1);
		Calendar updatedPeriod = Calendar.getInstance();
		updatedPeriod.set(Calendar.YEAR, mYear);
		updatedPeriod.set(Calendar.MONTH, mMonth);
		updatedPeriod.set(Calendar.DAY_OF_MONTH, mDay);

		if (!updatedPeriod.after(currentTime)
				&& periodDateUpdate.getText().toString().length() != 14
				&& periodLengthUpdate.getText().toString().length() != 14) {
			calendarEnabled = true;
			updatePeriodDate.setVisibility(View.GONE);
			// Preferences are saved before the prediction list is rebuilt, and the rebuild reads
			// chosenString and checkedIntervalPosition. Clearing "firstTime" stops the first-time
			// dialog from showing again.
			savePeriodDetailsToPrefs();
			createAndSavePeriodArray();

			editor.putBoolean("firstTime", false);
			editor.commit();

		} else {
			showErrorDialog();
		}

	}

	protected void initVariables(Activity myActivity, View myView) {

		updatedPeriods = new ArrayList<Calendar>();
		fileHandler = new FileHandler(myActivity);

		checkedPeriodLengthItem = -1;
		periodLengths = new CharSequence[]{"1", "2", "3", "4", "5", "6",
				"7", "8", "9"};

		final Calendar c = Calendar.getInstance();

        // The date fields are stored as strings in "prefs". A missing key yields "", which makes
        // Integer.valueOf throw, so each field falls back to today's value.
        SharedPreferences settings = getActivity().getSharedPreferences("prefs", android.content.Context.MODE_PRIVATE);

        try {
            mDay = Integer.valueOf(settings.getString("day", ""));
        } catch (Exception e) {
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }

        try {
            mMonth = Integer.valueOf(settings.getString("month", ""));
        } catch (Exception e) {
            mMonth = c.get(Calendar.MONTH);
        }
        try {
            // The year is stored under the key ".", the same key that savePeriodDetailsToPrefs
            // writes.
            mYear = Integer.valueOf(settings.getString(".", ""));
        } catch (Exception e) {
            mYear = c.get(Calendar.YEAR);
        }
        try {
            // The "days" key defaults to "0", which selects the default interval. If parsing
            // fails, days keeps its current value, which is 0 for a new fragment.
            days = Integer.valueOf(settings.getString("days", "0"));
        } catch (Exception e) {


        }
        // The global date starts as today. Here the month is 0-based, as Calendar.MONTH returns
        // it.
        globalYear = c.get(Calendar.YEAR);
        globalMonth = c.get(Calendar.MONTH);
        globalDay = c.get(Calendar.DAY_OF_MONTH);

        PREFS_NAME = "prefs";
		LOG_TAG = "Calendar";
		log_enabled = true;

		this.settings = myActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings
				.edit();
		firstTime = settings.getBoolean("firstTime",
				true);
		// On first use, the setup dialog is shown and the grid stays disabled until the dialog is
		// confirmed or dismissed.
		if (firstTime) {
            showFirstTimeDialog(myView);
		}
	}

	private void showFirstTimeDialog(View myView) {
		firstTimeDialog = (RelativeLayout) myView
				.findViewById(R.id.firstTimeDialog);
		calendarEnabled = false;
		firstTimeDialog.setVisibility(View.VISIBLE);
	}

	protected void initViews(View myView) {

		intervalDateUpdateFirst = (TextView) myView
				.findViewById(R.id.intervalDateUpdateFirst);
		intervalDateUpdateAgain = (TextView) myView
				.findViewById(R.id.intervalDateUpdateAgain);

		closeAboutBtn = (ImageView) myView.findViewById(R.id.closeBtn);
		updateButton = (ImageView) myView.findViewById(R.id.updateButton);
		sendUpdateButton = (ImageView) myView
				.findViewById(R.id.sendUpdateButton);
		calendarMenuBtn = (ImageView) myView
				.findViewById(R.id.calendarMenuBtn);
		save = (Button) myView.findViewById(R.id.save);
		dismiss = (Button) myView.findViewById(R.id.dismiss);
		UpdateMainPopup = (ImageView) myView
				.findViewById(R.id.UpdateMainPopup);
		updatePeriodDate = (RelativeLayout) myView
				.findViewById(R.id.updatePeriodDate);
		calendarAbout = (RelativeLayout) myView
				.findViewById(R.id.calendarAbout);
		periodDateUpdate = (TextView) myView
				.findViewById(R.id.periodDateUpdate);
		periodLengthUpdate = (TextView) myView
				.findViewById(R.id.periodLengthUpdate);
		popupHeader = (TextView) myView.findViewById(R.id.popupHeader);

		dismissMainPopup = (ImageView) myView
				.findViewById(R.id.dismissMainPopup);

		noteBullet = (ImageView) myView.findViewById(R.id.noteBullet);
		firstTimeDialog = (RelativeLayout) myView
				.findViewById(R.id.firstTimeDialog);
		reminderText = (EditText) myView.findViewById(R.id.reminderText);
		popup = (RelativeLayout) myView.findViewById(R.id.popup);
		noteText = (TextView) myView.findViewById(R.id.noteText);
		periodLength = (TextView) myView.findViewById(R.id.periodLength);
		periodDate = (TextView) myView.findViewById(R.id.periodDate);

		// The first-time dialog's confirm button. onClick recognises it by reference.
		next = (ImageView) myView.findViewById(R.id.bla);

		// Restores the saved interval choice into both popups and into the selection state. This
		// means a save that does not pick an interval again keeps the stored one.
		if (days >= 0) {
			intervalDateUpdateAgain.setText(intervals[days]);
			intervalDateUpdateFirst.setText(intervals[days]);
			// The saved interval is also the current choice, so an update that does not pick it
			// again keeps it.
			checkedIntervalPosition = days;
			chosenString = intervals[days];
		}

		// On first use, the first popup's interval field shows a prompt text instead of the stored
		// entry.
		if (intervalDateUpdateFirst != null && firstTime) {
			intervalDateUpdateFirst.setText(getActivity().getString(
					R.string.calender_popup_we_calculate_for_you));
		}

	}

	private void callAddMemoFragment() {
        // Needs a day tapped since the last pause. The hosting activity must implement
        // OnMemoFragmentCalledListener, or the cast throws. After a tap, the global month passed
        // here is 1-based.
        if (day_chosen) {
            if (activity != null) {
                memoListener = (OnMemoFragmentCalledListener) activity;
            }
            memoListener.onMemoFragmentCalled(globalYear, globalMonth,
                    globalDay);
        } else {
            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.new_event_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

	public void openPeriodLengthDialogue(int checkedPosition) {

		// The list offers lengths "1" to "9". Item index i means a length of i+1, so a stored
		// length of 5 pre-checks index 4. Both text fields are updated so the two popups stay in
		// step.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getActivity().getResources().getString(
				R.string.calendar_length_of_last_period));
		builder.setSingleChoiceItems(periodLengths, checkedPeriodLengthItem - 1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {

						checkedPeriodLengthItem = item + 1;

						CalendarNewFragment.this.periodLength
								.setText(periodLengths[item]);
						CalendarNewFragment.this.periodLengthUpdate
								.setText(periodLengths[item]);
						dialog.dismiss();
					}

				});
		AlertDialog alert = builder.create();

		alert.show();
		InputMethodManager inMgr = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
	}

	/**
	 * Builds a DatePickerDialog that starts at the entered date for DATE_DIALOG_ID, and returns
	 * null for any other id.
	 */
	protected Dialog onCreateDialog(int id) {
        Dialog result;

        switch (id) {
            case DATE_DIALOG_ID:
                result = new DatePickerDialog(activity, this, mYear, mMonth,
                        mDay);
                break;
            default:
                result = null;
        }

		return result;
	}

	private void updateDisplay() {
		// Writes the picked date into both popups as day-(month+1)-year with a trailing space. The
		// null checks allow a call before initViews has run.
		if (periodDate != null) {
			periodDate.setText(new StringBuilder().append(mDay).append("-")
					.append(mMonth + 1).append("-").append(mYear)
					.append(" "));
		}
		if (periodDateUpdate != null) {
			periodDateUpdate
					.setText(new StringBuilder().append(mDay).append("-")
							.append(mMonth + 1).append("-").append(mYear)
							.append(" "));
		}

	}

	/**
	 * Checks to see whether the date has a note attached to it. If so it shows
	 * the note, otherwise it hides the note views.
	 * 
	 * @param time
	 */
	private void addOrShowNote(String time) {
		// get date
		int[] dates = parseDate(time);

		// check if it has a note atached to it
		globalYear = dates[0];
		// The tapped cell's tag sets the global date. Its month is 1-based here because it comes
		// from getMonthAsInt. When searchNote returns null, the note views are hidden.
		globalMonth = dates[1];
		globalDay = dates[2];
		String note = DatabaseService.searchNote(globalDay, globalMonth, globalYear, activity);
		if (note == null) {
			noteText.setVisibility(View.GONE);
			noteBullet.setVisibility(View.GONE);
		}
		// show the note
		else {
			showNote(note);
		}
	}

	/**
	 * Same lookup as addOrShowNote, but without touching state. getView calls it for every cell it
	 * draws, so each drawn cell costs one note search.
	 */
	private boolean noteExists(String date) {
		// get the year, month, day from the tag
		int[] dates = parseDate(date);

		int year = dates[0];
		int month = dates[1];
		int day = dates[2];

		String note = DatabaseService.searchNote(day, month, year, activity);
		return note != null;
	}

	public void closeFirstPage() {

		// On valid data, the order is: hide the dialog, commit "firstTime" as false, save
		// preferences, then rebuild and store the prediction list and reset the grid.
		if (dataIsValid()) {
			firstTimeDialog.setVisibility(View.GONE);
			editor.putBoolean("firstTime", false);
			editor.commit();

			savePeriodDetailsToPrefs();
			createAndSavePeriodArray();
		} else {
			showErrorDialog();

		}

	}

	private void showErrorDialog() {

		// Both buttons only dismiss the dialog. Callers restore any state they changed before
		// showing it.
		new AlertDialog.Builder(activity)
				.setIcon(R.drawable.icon)
				.setTitle(
						getActivity().getResources().getString(
								R.string.err_or_missing_data))
				.setPositiveButton(
						getActivity().getResources().getString(
								R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								/* User clicked OK */
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						getActivity().getResources().getString(R.string.batel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								/* User clicked Cancel */
								dialog.dismiss();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				}).show();
	}

	private boolean dataIsValid() {
		Calendar currentTime = Calendar.getInstance();
		Calendar periodTime = Calendar.getInstance();
		int year = currentTime.get(Calendar.YEAR);
		int month = currentTime.get(Calendar.MONTH) + 1;
		int day = currentTime.get(Calendar.DAY_OF_MONTH);
		periodTime.set(Calendar.YEAR, mYear);
		periodTime.set(Calendar.MONTH, mMonth);
		periodTime.set(Calendar.DAY_OF_MONTH, mDay);
		// Also requires a period length, so a session in which no length was picked (-1) fails
		// here.
		return dateIsValid(year, month, day) && checkedPeriodLengthItem != -1;
	}

	// checks that the entered period date is not after the given date
	private boolean dateIsValid(int year, int month, int day) {
		// Compares the entered date to the given date field by field. The year must not be
		// greater. Within the same year, the month must not be greater. Within the same year and
		// month, the day must not be greater.
		return mYear <= year && (mYear != year || mMonth <= month)
				&& (mYear != year || mMonth != month || mDay <= day);
	}

	/**
	 * The values are stored as strings under the keys that initVariables and
	 * loadPeriodArrayFromFile read back.
	 */
	private void savePeriodDetailsToPrefs() {
		editor.putString("day", String.valueOf(mDay));
		editor.putString("month", String.valueOf(mMonth));

		editor.putString(".", String.valueOf(mYear));
		editor.putString("periodLength",
				String.valueOf(checkedPeriodLengthItem));

		// The interval is the first two characters of the chosen entry, trimmed and parsed. It
		// stays 28 when nothing was chosen or the text does not parse.
		String intervalText = "28";
		if (chosenString != null) {
			intervalText = chosenString.substring(0, 2);
		}

		editor.putString("days", String.valueOf(days));

		String s = intervalText.trim(); // if period interval item has been
										// chosen from list by the user
		int periodInterval = 28;
		try {
			periodInterval = Integer.valueOf(s).intValue();
		} catch (Exception e) {
		}
		editor.putString("periodInterval", String.valueOf(periodInterval));
		editor.commit();

		// Updates the in-memory length so that isAPeriodDay marks the new number of days without a
		// reload.
		periodLengthInt = checkedPeriodLengthItem;

		intervalDateUpdateAgain.setText(intervals[days]);
	}

	private void createAndSavePeriodArray() {

		// Merges the entered date into the stored update list first, because the prediction starts
		// from that list's first entry.
		integrateUpdatedPeriodInUpdatedPeriondsArray();

		String intervalText = "28";
		if (chosenString != null) {
			intervalText = chosenString.substring(0, 2);
		}
		String s = intervalText.trim(); // if period interval item has been
										// chosen from list by the user
		int periodInterval = 28;
		try {
			periodInterval = Integer.valueOf(s).intValue();
		} catch (Exception e) {
		}

		// The default choice always gives 28 days, whatever text the default entry holds.
		if (checkedIntervalPosition == 0) {
			periodInterval = 28;
		}
		calendars = new ArrayList<Calendar>();
		// set a calendar variable with the date of the earliest updated period
		Calendar periodTime = updatedPeriods.get(0);

		boolean nearestPeriodFound = false;
		// Fifty cycles of 28 days cover 1,400 days from the earliest stored update.
		int periodsToWrite = 50;
		Log.d("UPDATED PERIODS SIZE", Integer.toString(updatedPeriods.size()));
		// Writes 50 predicted start dates. It starts from the earliest stored update and steps
		// periodInterval days each time: with a 28-day cycle and a first date of 1 January, the list
		// runs 1 Jan, 29 Jan, 26 Feb and so on. periodTime is the first element of updatedPeriods
		// itself, so that in-memory entry is advanced as the loop runs.
		for (int i = 0; i < periodsToWrite; i++) {
			// add to array
			Calendar temp = Calendar.getInstance();
			temp.set(Calendar.YEAR, periodTime.get(Calendar.YEAR));
			temp.set(Calendar.MONTH, periodTime.get(Calendar.MONTH));
			temp.set(Calendar.DAY_OF_MONTH, periodTime.get(Calendar.DAY_OF_MONTH));
			calendars.add(temp);
			// check if the period date is in the future

			if (nearestPeriodFound == false
					&& temp.after(Calendar.getInstance())) {
				
				nearestPeriodFound = true;
			}

			// move the calendar to the next date
			periodTime.add(Calendar.DATE, periodInterval);
		}
		// Saved under "myCalendars"; loadPeriodArrayFromFile reads the same name back, and
		// isAPeriodDay marks days from this list.
		fileHandler.createFile(calendars, "myCalendars");
		
		// After saving, the grid returns to the current month, and the paging fields are reset to
		// match.
		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);

		setGridCellAdapterToDate(month, year);
		this.month = cal.get(Calendar.MONTH) + 1;
		this.year = cal.get(Calendar.YEAR);
	}

	private void loadPeriodArrayFromFile() {
        // The file holds the list that createAndSavePeriodArray writes. isAPeriodDay checks for a
        // null list.
        calendars = (ArrayList<Calendar>) fileHandler.getObjectFromFile("myCalendars");

        try {
            // A missing or non-numeric "periodLength" gives 0, and then no day is marked.
            periodLengthInt = Integer.valueOf(settings.getString("periodLength", "")).intValue();

        } catch (Exception e) {
            periodLengthInt = 0;
        }
	}

	/**
	 * Takes a 1-based month. For each predicted start, it checks the start day and the following
	 * periodLengthInt - 1 days on a clone, so the stored dates are not changed. For example, start
	 * 28 January with length 5 covers 28, 29, 30 and 31 January and 1 February. It returns on the
	 * first match.
	 */
	private boolean isAPeriodDay(int year, int month, int day) {

		boolean found = false;
		if (calendars != null) {
			for (int i = 0; i < calendars.size(); i++) {
				Calendar cal = calendars.get(i);
				Calendar temp = (Calendar) cal.clone();
				for (int j = 0; j < periodLengthInt; j++) {
					if (temp.get(Calendar.YEAR) == year && temp.get(Calendar.MONTH) == month - 1
							&& temp.get(Calendar.DAY_OF_MONTH) == day) {
						found = true;
						return found;
					}
					temp.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
		}

		return found;
	}

	/**
	 * Builds one string per grid cell in the form "day-KIND-MonthName-year", where KIND is GREY,
	 * WHITE or TODAY, and renders the cells as buttons. The adapter also handles the taps.
	 */
	public class GridCellAdapter extends BaseAdapter implements OnClickListener {
		private static final String tag = "GridCellAdapter";
		/**
		 * Added in the formula that numbers the previous month's days, so the first blank gets the
		 * right day number.
		 */
		private static final int DAY_OFFSET = 1;
		private final Context _context;

		private final List<String> list;
		private final String[] weekdays = { "Sun", "Mon", "Tue", "Wed", "Thu",
				"Fri", "Sat" };
		private final String[] months = { "January", "February", "March",
				"April", "May", "June", "July", "August", "September",
				"October", "November", "December" };
		/**
		 * Day counts for a non-leap year. printMonth adds one day to February in leap years.
		 */
		private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30,
				31, 30, 31 };
		private int currentDayOfMonth;
		private int currentWeekDay;
		private final HashMap eventsPerMonthMap;
		/**
		 * The month the grid shows, 1-based, and its year.
		 */
		private final int month, year;
		private int daysInMonth, prevMonthDays;

		public GridCellAdapter(Context context, int textViewResourceId,
				int month, int year) {
			this._context = context;
			this.list = new ArrayList<String>();
			this.month = month;
			this.year = year;

			Log.d(tag, "==> Passed in Date FOR Month: " + month + " Year: "
					+ year);
			Calendar calendar = Calendar.getInstance();
			setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
			setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
			Log.d(tag, "New Calendar:= " + calendar.getTime().toString());
			Log.d(tag, "CurrentDayOfWeek :" + getCurrentWeekDay());
			Log.d(tag, "CurrentDayOfMonth :" + getCurrentDayOfMonth());

			// Print Month
			printMonth(month, year);

			// Find Number of Events
			eventsPerMonthMap = findNumberOfEventsPerMonth(year, month);

		}

		/**
		 * gets the month and a number in 0-11 range and returns the name of the
		 * month
		 * 
		 * @param i
		 * @return
		 */
		private String getMonthAsString(int i) {
			// Takes a 0-based index. A value outside 0-11 throws.
			return months[i];
		}

		/**
		 * gets the month as a string and returns it as the number of that month
		 * 
		 * @param monthName
		 * @return
		 */
		private int getMonthAsInt(String monthName) {

			// Same lookup as the fragment's own getMonthAsInt, using this adapter's copy of the
			// names. It returns 1-12, or 1 for an unknown name.
			for (int i = 0; i < 12; i++) {
				if (months[i].equals(monthName)) {
					return i + 1;
				}
			}
			return 1;
		}

		private String getWeekDayAsString(int i) {
			return weekdays[i];
		}

		private int getNumberOfDaysOfMonth(int i) {
			return daysOfMonth[i];
		}

		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Prints Month
		 * 
		 * @param mm
		 * @param yy
		 */
		private void printMonth(int mm, int yy) {
			// Builds the list in three runs: the end of the previous month, every day of this
			// month, then days of the next month.
			Log.d(tag, "==> printMonth: mm: " + mm + " " + "yy: " + yy);
			// The number of days to leave blank at
			// the start of this month.
			int trailingSpaces = 0;
			int daysInPrevMonth = 0;
			int prevMonth = 0;
			int prevYear = 0;
			int nextMonth = 0;
			int nextYear = 0;

			// Converted to 0-based for the arrays and GregorianCalendar.
			int currentMonth = mm - 1;
			String currentMonthName = getMonthAsString(currentMonth);
			daysInMonth = getNumberOfDaysOfMonth(currentMonth);

			Log.d(tag, "Current Month: " + " " + currentMonthName + " having "
					+ daysInMonth + " days.");

			// Gregorian Calendar : MINUS 1, set to FIRST OF MONTH
			GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);
			Log.d(tag, "Gregorian Calendar:= " + cal.getTime().toString());

			// December pages to January of the next year. January looks back to December of the
			// previous year. Other months keep the same year on both sides.
			if (currentMonth == Calendar.DECEMBER) {

				prevMonth = currentMonth - 1;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = Calendar.JANUARY;
				prevYear = yy;
				nextYear = yy + 1;
				Log.d(tag, "*->PrevYear: " + prevYear + " PrevMonth:"
						+ prevMonth + " NextMonth: " + nextMonth
						+ " NextYear: " + nextYear);
			} else if (currentMonth == Calendar.JANUARY) {
				prevMonth = Calendar.DECEMBER;
				prevYear = yy - 1;
				nextYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				nextMonth = Calendar.FEBRUARY;
				Log.d(tag, "**--> PrevYear: " + prevYear + " PrevMonth:"
						+ prevMonth + " NextMonth: " + nextMonth
						+ " NextYear: " + nextYear);
			} else {
				prevMonth = currentMonth - 1;
				nextMonth = currentMonth + 1;
				nextYear = yy;
				prevYear = yy;
				daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
				Log.d(tag, "***---> PrevYear: " + prevYear + " PrevMonth:"
						+ prevMonth + " NextMonth: " + nextMonth
						+ " NextYear: " + nextYear);
			}

			// Compute how much to leave before before the first day of the
			// month.
			// getDay() returns 0 for Sunday.
			trailingSpaces = cal.get(Calendar.DAY_OF_WEEK) - 1;
			// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives 0-6 blank cells. For example, a
			// month that starts on Wednesday (4) gets 3 cells from the previous month.
			int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
			Log.d(tag, "Week Day:" + currentWeekDay + " is "
					+ getWeekDayAsString(currentWeekDay));
			Log.d(tag, "No. Trailing space to Add: " + trailingSpaces);
			Log.d(tag, "No. of Days in Previous Month: " + daysInPrevMonth);

			// mm is 1-based here, so February is 2.
			if (cal.isLeapYear(cal.get(Calendar.YEAR)) && mm == 2) {
				++daysInMonth;
			}

			// Trailing Month days
			for (int i = 0; i < trailingSpaces; i++) {
				Log.d(tag, "PREV MONTH:= " + prevMonth + " => "
						+ getMonthAsString(prevMonth) + " "
						+ String.valueOf((daysInPrevMonth - trailingSpaces + DAY_OFFSET)
								+ i));
				// These are the last days of the previous month. With a 31-day previous month and
				// 3 blanks, the cells are 29, 30 and 31.
				list.add(String
						.valueOf((daysInPrevMonth - trailingSpaces + DAY_OFFSET)
								+ i)
						+ "-GREY"
						+ "-"
						+ getMonthAsString(prevMonth)
						+ "-"
						+ prevYear);
			}

			// Current Month Days
			Calendar c = Calendar.getInstance();
			// TODAY compares today's day and 0-based month only. getView adds the year check
			// through currentYear.
			int month = c.get(Calendar.MONTH);
			for (int i = 1; i <= daysInMonth; i++) {
				if (i == getCurrentDayOfMonth() && currentMonth == month) {
					list.add(String.valueOf(i) + "-TODAY" + "-"
							+ getMonthAsString(currentMonth) + "-" + yy);
				} else {
					list.add(String.valueOf(i) + "-WHITE" + "-"
							+ getMonthAsString(currentMonth) + "-" + yy);
				}

			}

			// Leading Month days
			for (int i = 0; i < list.size() % 7; i++) {
				Log.d(tag, "NEXT MONTH:= " + getMonthAsString(nextMonth));
				list.add(String.valueOf(i + 1) + "-GREY" + "-"
						+ getMonthAsString(nextMonth) + "-" + nextYear);
			}
		}

		private HashMap findNumberOfEventsPerMonth(int year, int month) {
			HashMap map = new HashMap();

			return map;

		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the tag, so the lookups run only when a row
			// is inflated.
			View row = convertView;
			ViewHolder holder = null;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.calendar_day_gridcell, parent,
						false);
				holder = new ViewHolder();
				holder.gridCell = (Button) row
						.findViewById(R.id.calendar_day_gridcell);
				holder.noteIndicator = (ImageView) row.findViewById(R.id.noteIndicator);
				holder.numEventsPerDay = (TextView) row
						.findViewById(R.id.num_events_per_day);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			// Every cell button shares this adapter as its click handler, which reads the cell's
			// tag.
			holder.gridCell.setOnClickListener(this);

			// Month names contain no hyphen, so the split gives exactly day, kind, month name and
			// year.
			String[] dayParts = list.get(position).split("-");
			String theday = dayParts[0];
			String themonth = dayParts[2];
			String theyear = dayParts[3];
			if ((eventsPerMonthMap != null) && !eventsPerMonthMap.isEmpty()) {
				if (eventsPerMonthMap.containsKey(theday)) {
					Integer numEvents = (Integer) eventsPerMonthMap.get(theday);
					holder.numEventsPerDay.setText(String.valueOf(numEvents));
				}
			}

			// mark the days that fall within a period
			
			int intMonth = getMonthAsInt(themonth);
			
			// Period days get the period background. The selection background set next replaces it
			// when both apply.
			if (isAPeriodDay(Integer.parseInt(theyear), intMonth,
					Integer.parseInt(theday))) {
				Drawable border = activity.getResources().getDrawable(
						R.drawable.androidalways_calendar_05);
				holder.gridCell.setBackgroundDrawable(border);
			}

			// if this day has been marked by the user
			if (day_selected != null
					&& (theday + "-" + themonth + "-" + theyear)
							.equalsIgnoreCase(day_selected)) {
				// highlight the selected day
				Drawable border = activity.getResources().getDrawable(
						R.drawable.androidalways_calendar_06);
				holder.gridCell.setBackgroundDrawable(border);
			}

			holder.gridCell.setText(theday);
			// The tag "day-MonthName-year" is what onClick, parseDate and noteExists read back.
			holder.gridCell
					.setTag(theday + "-" + themonth + "-" + theyear);

			// check if this day has a note and mark if so
			holder.noteIndicator.setVisibility(noteExists((String) holder.gridCell.getTag()) ? View.VISIBLE : View.GONE);
			

			// Grey text marks days of the adjacent months, and black text marks days of the shown
			// month.
			if (dayParts[1].equals("GREY")) {
				holder.gridCell.setTextColor(Color.GRAY);
			}
			if (dayParts[1].equals("WHITE")) {
				holder.gridCell.setTextColor(Color.BLACK);
			}
			if (dayParts[1].equals("BLUE")) {
				holder.gridCell.setTextColor(getResources().getColor(
						R.color.static_text_color));
			}
			// Today's cell is highlighted only when the grid shows the current year.
			if (dayParts[1].equals("TODAY")) {
				if (currentYear == this.year) {
					Drawable border = activity.getResources().getDrawable(
							R.drawable.androidalways_calendar_06);

					holder.gridCell.setBackgroundDrawable(border);
				}

			}

			return row;
		}
 
		@Override	
        	public void onClick(View v) {
            		// Ignored while a popup is open. A tap records the tag, shows or hides the
            		// note, and rebuilds the grid for the tapped date's month. For example,
            		// tapping a grey "30-April" cell while May is shown moves the grid to April.
            		if (calendarEnabled) {
				day_chosen = true;
				
				Logger.elad("day selected" + (String) v.getTag());
				day_selected = (String) v.getTag();
				
				addOrShowNote((String) v.getTag());

				Drawable border = activity.getResources().getDrawable(
						R.drawable.androidalways_calendar_06);
				// The highlight on the tapped view is temporary. The rebuilt adapter draws it
				// again from day_selected.
				v.setBackgroundDrawable(border);
				Calendar.getInstance();
				setGridCellAdapterToDate(globalMonth, globalYear);
				// Next and previous step from the month now shown.
				CalendarNewFragment.this.month = globalMonth;
				CalendarNewFragment.this.year = globalYear;
			}
		}

		/**
		 * Caches a row's views so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			ImageView noteIndicator;
			Button gridCell;
			TextView numEventsPerDay;
		}

		public int getCurrentDayOfMonth() {
			return currentDayOfMonth;
		}

		private void setCurrentDayOfMonth(int currentDayOfMonth) {
			this.currentDayOfMonth = currentDayOfMonth;
		}
		public void setCurrentWeekDay(int currentWeekDay) {
			this.currentWeekDay = currentWeekDay;
		}
		public int getCurrentWeekDay() {
			return currentWeekDay;
		}
	}

    /**
     * called when the date setting dialogue finishes
     * @param view date set by the user
     * @param year year decided on in the dialogue
     * @param monthOfYear month decided on in the dialogue
     * @param dayOfMonth day decided on in the dialogue
     */
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Only the fields are updated and both popups refreshed. Nothing is saved until a confirm
		// button is pressed. monthOfYear is 0-based.
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		Logger.elad(mYear + " " + mMonth + " " + mDay);
		updateDisplay();
	}

	private void showNote(String note) {

		// Shows the note text and its bullet together.
		noteBullet.setVisibility(View.VISIBLE);

		noteText.setVisibility(View.VISIBLE);
		noteText.setText(note);

	}

	private int[] parseDate(String date) {

		// Expects "day-MonthName-year" and returns {year, month 1-12, day}. For example,
		// "7-March-Y" gives {Y, 3, 7}. A non-numeric day or year makes Integer.parseInt throw.
		int position = date.indexOf("-", 0);
		String datePart = date.substring(0, position);
		int day = Integer.parseInt(datePart);

		int position2 = date.indexOf("-", position + 1);
		datePart = date.substring(position + 1, position2);

		int month = getMonthAsInt(datePart);

		datePart = date.substring(position2 + 1);
		int year = Integer.parseInt(datePart);

		return new int[] { year, month, day };

	}
	/**
	 * saves the array of updated periods in a file
	 * @param updatedPeriods periods to be inserted
	 */
	private void saveUpdatePeriodArrayToFile(ArrayList<Calendar> updatedPeriods) {

		// Stored under "updatedPeriods", the name that loadUpdatePeriodArrayFromFile reads.
		fileHandler.createFile(updatedPeriods, "updatedPeriods");

	}

	/**
	 * gets the array of updated periods from the saved file
	 */

	private ArrayList<Calendar> loadUpdatePeriodArrayFromFile() {

		// Reads back the list stored under "updatedPeriods".
		// integrateUpdatedPeriodInUpdatedPeriondsArray treats a null or empty result as no
		// updates.
		return (ArrayList<Calendar>) fileHandler.getObjectFromFile("updatedPeriods");
	}

	public void integrateUpdatedPeriodInUpdatedPeriondsArray() {
		// user inserted this date
        Log.d("INTEGRATE", "INTEGRATE CALLED");
        // The entered date, with the current time of day.
        Calendar updatedPeriod = Calendar.getInstance();
		updatedPeriod.set(Calendar.YEAR, mYear);
		updatedPeriod.set(Calendar.MONTH, mMonth);
		updatedPeriod.set(Calendar.DAY_OF_MONTH, mDay);

		// take the updated periods list and take the last date out in order to
		// replace it in case there is a new period
		updatedPeriods = loadUpdatePeriodArrayFromFile();

		// if the new period is way later than the last (15 days) then add it
		// else replace
		if (updatedPeriods == null || updatedPeriods.size() == 0) {
			// With no stored updates, the entered date starts the list.
			updatedPeriods = new ArrayList<Calendar>();
			updatedPeriods.add(updatedPeriod);
			saveUpdatePeriodArrayToFile(updatedPeriods);
		} else {  
			Calendar lastPeriod = updatedPeriods.get(updatedPeriods.size() - 1);
			// if the new period is later than the last by more than 15 days
			// then add it as an update
			Calendar temp = Calendar.getInstance();
			temp.set(Calendar.YEAR, mYear);
			temp.set(Calendar.MONTH, mMonth);
			temp.set(Calendar.DAY_OF_MONTH, mDay);

			// The new date counts as a new cycle only if it is still after the last stored date
			// once moved back 15 days. For example, with a last date of the 1st, an entry on the
			// 20th is appended (20 - 15 = 5), but an entry on the 10th replaces the last date.
			temp.add(Calendar.DAY_OF_MONTH, -15);

			if (temp.after(lastPeriod)) {
				updatedPeriods.add(updatedPeriod);
				// At most four updates are kept, and the oldest is dropped first, so index 0 is
				// always the oldest kept entry.
				if (updatedPeriods.size() > 4) {
					updatedPeriods.remove(0);
				}
				saveUpdatePeriodArrayToFile(updatedPeriods);

			} else {

				// A date within 15 days of the last stored one is treated as a correction of that
				// entry.
				updatedPeriods.remove(updatedPeriods.size() - 1);
				updatedPeriods.add(updatedPeriod);
				saveUpdatePeriodArrayToFile(updatedPeriods);
			}

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu items for use in the action bar
		inflater.inflate(R.menu.main_menu, menu);

		// Inflates main_menu. It is called only because onCreate enabled the options menu.
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this call, the fragment's menu items would not be added and
		// onOptionsItemSelected would not receive them.
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		fm = getActivity().getSupportFragmentManager();
	
		
			// This analytics event is sent for every menu item, before the item is checked.
			GoogleAnalyticsUtils.analyticsSendEvent(
					CalendarNewFragment.this.getActivity(), "calander page",
					"tap", "more option button", 0L);
			
			fm.findFragmentById(R.id.main_container);
			if (item.getItemId() == R.id.menu_add_event) {
				GoogleAnalyticsUtils.analyticsSendEvent(getActivity(),
						"calander more options menu", "tap",
						"add a reminder button", 0L);
                    callAddMemoFragment();
			} else if (item.getItemId() == R.id.menu_explanation) {
				GoogleAnalyticsUtils.analyticsSendEvent(getActivity(),
						"calander more options menu", "tap", "more info button",
						0L);
				// show explanation of how the calendar works
				calendarAbout.setVisibility(View.VISIBLE);

			} else if (item.getItemId() == R.id.menu_update) {
				// Same as the update button: shows the update popup and disables the grid.
				calendarEnabled = false;
				updatePeriodDate.setVisibility(View.VISIBLE);

			}
		// Returns true for every item, so every item counts as handled here.
		return true;
	}

	public void openIntervalDialogueFirst(int checkedPosition) {
		// Choosing an item sets both days and checkedIntervalPosition. Item 0 takes its text from
		// the defaultInterval resource, which is also the source of intervals[0].
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getResources().getString(
				R.string.interval_between_two_last_periods));
		builder.setSingleChoiceItems(intervals, checkedIntervalPosition,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						days = item;
						checkedIntervalPosition = item;
						Logger.elad("item=" + Integer.toString(item));

						if (item == 0) {

							chosenString = getActivity().getString(
									R.string.defaultInterval);

							intervalDateUpdateFirst.setText(getActivity()
									.getString(R.string.defaultInterval));
						} else {
							chosenString = intervals[item];
							intervalDateUpdateFirst.setText(intervals[item]);
						}

						dialog.dismiss();
					}

				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void openIntervalDialogueAgain(int checkedPosition) {
		// Same as openIntervalDialogueFirst, except that the result is shown in the update popup's
		// field.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getResources().getString(
				R.string.interval_between_two_last_periods));
		builder.setSingleChoiceItems(intervals, checkedIntervalPosition,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						days = item;
						checkedIntervalPosition = item;
						Logger.elad("item=" + Integer.toString(item));
						if (item == 0) {
							intervalDateUpdateAgain.setText(getActivity()
									.getString(R.string.defaultInterval));
							chosenString = getActivity().getString(
									R.string.defaultInterval);
						} else {
							chosenString = intervals[item];
							intervalDateUpdateAgain.setText(intervals[item]);
						}
						dialog.dismiss();
					}

				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// FOR THE MEMO FRAGMENT

	@Override
	public void onPause() {

		// After the fragment pauses, adding a reminder needs a new day tap.
		day_chosen = false;
		super.onPause();
	}

     @Override
     public void onDestroyView() {

         // Cleared again when the view is torn down, so a recreated view starts with no chosen
         // day.
         day_chosen = false;
         super.onDestroyView();
     }

     /**
      * Static, with an empty constructor, so the framework can recreate it. The callback reaches
      * it through the target fragment.
      */
     @SuppressLint("ValidFragment")
	public static class DatePickerDialogFragment extends DialogFragment {
        private Fragment mFragment;

        public DatePickerDialogFragment() {
        }

        public DatePickerDialogFragment(Fragment callback) {
            mFragment = callback;
            // Registers the calendar as the target. onCreateDialog reads it back, and the cast
            // there requires a CalendarNewFragment.
            setTargetFragment(callback, 0);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on the calendar's last entered date; the calendar is the target,
            // which the fragment manager gives back after recreation.
            mFragment = getTargetFragment();
            CalendarNewFragment calendar = (CalendarNewFragment) mFragment;
            DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                    (OnDateSetListener) mFragment, calendar.mYear, calendar.mMonth, calendar.mDay);

            Calendar todayCal = new GregorianCalendar();

            // The picker allows dates from 1 January of the previous year through today.
            Calendar minCal = new GregorianCalendar(todayCal.get(Calendar.YEAR) -1, Calendar.JANUARY, 1);
            Calendar maxCal = new GregorianCalendar(todayCal.get(Calendar.YEAR),
            		todayCal.get(Calendar.MONTH), todayCal.get(Calendar.DATE));
            

            dialog.getDatePicker().setMinDate(minCal.getTimeInMillis());
            dialog.getDatePicker().setMaxDate(maxCal.getTimeInMillis());

            return dialog;
        }

    }
}
