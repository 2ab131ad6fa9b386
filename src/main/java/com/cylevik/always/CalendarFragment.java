/*
 * Screen where the user enters the start date and length of her period, then looks up or adds
 * notes on calendar days. onCreateView finds the views, loads preferences and shows the setup
 * panel on first use, then builds the calendar through CalendarViewBuilder's static setters and
 * adds it to the root layout. Selecting a day parses the day's text into year, month and day and
 * asks DatabaseService for a note. If a note exists it appears under the calendar; otherwise a
 * popup lets the user save one. The "next" button checks the chosen date and length, marks setup
 * done in SharedPreferences and writes 50 future period start dates to the file "myCalendars".
 */
package com.cylevik.always;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylevik.always.model.CalendarFactory;
import com.cylevik.always.model.DayModel;
import com.cylevik.moblib.utils.Pref;
import com.cylevik.always.utils.FileHandler;
import com.cylevik.always.view.AbstractCalendarCellView;
import com.cylevik.always.view.CalendarCellEventListener;
import com.cylevik.always.view.CalendarViewBuilder;
import com.cylevik.always.view.DefaultCalendarCellView;
import com.cylevik.always.view.DefaultCalendarCellViewParams;
import com.cylevik.always_android_fr.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CalendarFragment extends Fragment {

	Activity activity;
	EditText periodLength;
	EditText periodDate;
	TextView noteText;
	RelativeLayout popup;
	EditText reminderText;
	CharSequence[] periodLengths;
	/**
	 * Index of the chosen entry in periodLengths. The value -1 means nothing is chosen yet;
	 * DataIsValid rejects it and the choice dialog shows no item checked.
	 */
	int checkedPeriodLengthItem;
	Button next;
	Button dismiss;
	Button save;
	FrameLayout firstTimeDialog;
	boolean firstTime;
	/**
	 * mYear, mMonth and mDay hold the date shown in the picker. They start at today, change on
	 * each pick, and mMonth is zero-based as in Calendar.
	 */
	int mYear;
	int mMonth;
	int mDay;
	// Start dates of the upcoming periods.
	ArrayList<Calendar> calendars;
	FileHandler fileHandler;
	static final int DATE_DIALOG_ID = 0;
	static String PREFS_NAME;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	
	// Used for error messaging. will be LogCat-ed.
	String LOG_TAG;
	boolean log_enabled;
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.calendar, container, false);
		activity = getActivity();

		if (activity != null) {

			// The order matters: initVariables may call showFirstTimeDialog, which uses the
			// firstTimeDialog view that initViews has just looked up.
			initViews(activity, view);
			initVariables(activity, view);
			setListeners(activity, view);
			// The period list is loaded here in every case, even if initVariables has already
			// loaded it.
			handlePeriodDates();

			Log.i("app", "onCreate");

			DefaultCalendarCellViewParams xMasParam = new DefaultCalendarCellViewParams();
			xMasParam.setFontColorPrior(0xFFFF0000); // red
			xMasParam.setBgColor(Color.rgb(0, 128, 0)); // green
			xMasParam.setColorCellBorder(0xFFFF0000); // red
			// xmas (Year, Month, Day)
			DayModel xMas = CalendarFactory.getDayModel(2010, 12, 25);
			// The colours are set on the DayModel that CalendarFactory returns for the given year,
			// month and day.
			xMas.setCalendarCellViewParam(xMasParam);

			// The builder for simple-customized calendar app.

			// register your CalendarCellView class
			// if your application is not need to customize
			// default one should be sufficient
			CalendarViewBuilder
					.setCalendarCellClass(DefaultCalendarCellView.class);

			// register the date of weeks names
			// need to be matched with THE day-of-week ALL the way in a the CELL
			// of Month
			CalendarViewBuilder.setDayOfWeekHeader(new String[] { "sun", "mon",
					"tue", "wen", "thu", "fri", "sat" });

			// register your month title hedder look
			CalendarViewBuilder
					.setMonthTitleHeader(new SimpleDateFormat("yyyy-MM"));

			// register the day selection listener
			CalendarViewBuilder
					.setOnCalendarCellSelectedListener(new CalendarCellEventListener() {

						@Override
						public void onSelectionChanged(
								AbstractCalendarCellView calCellView,
								boolean selected) {
							// Any note shown earlier is cleared first, so a day without a note
							// shows an empty text while the add-note popup is open.
							noteText.setText("");
							addOrShowNote(calCellView.getDayModel().toString());

						}

						@Override
						public void onLongPress(AbstractCalendarCellView calCellView) {
							
							// A long press does the same lookup as a selection, but first shows
							// the day's text in a toast.
							noteText.setText("");
							DayModel myDay = calCellView.getDayModel();
							String tempDate = myDay.toString();
							 
							Toast.makeText(activity, tempDate,
									 Toast.LENGTH_SHORT).show();
														
							addOrShowNote(calCellView.getDayModel().toString());

						}

						
						
						public void onNextMonth(DayModel month) {
							Log.d("next month", "next month");

						}

						
						
						public void onLastMonth(DayModel month) {
							Log.d("last month", "last month");

						}
					});

			// register the basic calendar cell look
			CalendarViewBuilder
					.setCalendarCellViewParam(new DefaultCalendarCellViewParams());

			// build the application calendar
			View myView = CalendarViewBuilder.build(activity, getResources());
			
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.root);
			layout.addView(myView);
			
			// A disabled TextView added under the calendar, with FILL_PARENT for both width and
			// height.
			_memo = new TextView(activity);  
	        _memo.setEnabled(false);  
			layout.addView(_memo, new LinearLayout.LayoutParams(  
					LinearLayout.LayoutParams.FILL_PARENT,  
					LinearLayout.LayoutParams.FILL_PARENT)); 

		}
		return view;
	}

	private void handlePeriodDates() {
		
		loadPeriodArrayFromFile();

	}

	private void setListeners(final Activity myActivity, View myView) {

		periodDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onCreateDialog creates a new DatePickerDialog on each click, starting at the
				// last chosen date.
				onCreateDialog(DATE_DIALOG_ID).show();
			}
		});
		
		periodLength.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openPeriodLengthDialogue(checkedPeriodLengthItem);
			}
		});
		
		

	}

	protected void initVariables(Activity myActivity, View myView) {
		// init variables
		fileHandler = new FileHandler(myActivity);

		// Nothing is chosen on startup, so the user must pick a length before closeFirstPage
		// accepts the data.
		checkedPeriodLengthItem = -1;

		periodLengths = new CharSequence[] { "1", "2", "3", "4", "5", "6", "7",
				"8", "9" };

		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// Logger staff:

		PREFS_NAME = "prefs";
		LOG_TAG = "Calendar";
		log_enabled = true;

		settings = myActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		// Defaults to true so a fresh install always shows the setup dialog; a completed setup
		// stores false.
		firstTime = settings.getBoolean("firstTime", true);
		
		// firstTime stays true until closeFirstPage stores false and savePeriodDetailsToPrefs
		// commits it.
		if (firstTime == true) {
			// show dialog:
			showFirstTimeDialog();

		} else // no first time:
		{
			// Load the period dates from file
			handlePeriodDates();
		}

	}

	private void showFirstTimeDialog() {
		firstTimeDialog.setVisibility(View.VISIBLE);
	}

	protected void initViews(Activity myActivity, View myView) {
		firstTimeDialog = (FrameLayout) myView
				.findViewById(R.id.firstTimeDialog);
		save = (Button) myView.findViewById(R.id.save);
		dismiss = (Button) myView.findViewById(R.id.dismiss);
		reminderText = (EditText) myView.findViewById(R.id.reminderText);
		popup = (RelativeLayout) myView.findViewById(R.id.popup);
		noteText = (TextView) myView.findViewById(R.id.noteText);
		periodLength = (EditText) myView.findViewById(R.id.periodLength);
		periodDate = (EditText) myView.findViewById(R.id.periodDate);
		next = (Button) myView.findViewById(R.id.next);

	}

	public void openPeriodLengthDialogue(int checkedItem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("בחרי אורך מחזור ממוצע ");
		
		// The dialog marks the earlier choice as checked. Picking item 2 sets the index to 2 and
		// shows "3" in the field, because labels start at 1.
		builder.setSingleChoiceItems(periodLengths, checkedPeriodLengthItem,
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int item) {
												checkedPeriodLengthItem = item;
						Log.d("item=", Integer.toString(item));
						periodLength.setText(periodLengths[item]);
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard, using the reminderText window token to find the window.
		imm.hideSoftInputFromWindow(reminderText.getWindowToken(), 0);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only DATE_DIALOG_ID makes a dialog; any other id returns null.
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(activity, mDateSetListener, mYear,
					mMonth, mDay);
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// Each pick overwrites the three fields, so DataIsValid and savePeriodDetailsToPrefs
			// use the latest date.
			updateDisplay();
		}
	};

	/**
	 * Updates the date we display in the TextView
	 */
	private void updateDisplay() {
		// Example: day 5 with mMonth 0 shows as "5-1-" followed by the year and a trailing space.
		periodDate.setText(new StringBuilder()
		// Month is 0 based so add 1
				.append(mDay).append("-").append(mMonth + 1).append("-")
				.append(mYear).append(" "));
	}

	
	
	private void addOrShowNote(String date)
	{
		// The day's text goes through parseDate, so it must have the shape parseDate expects.
		// searchNote returns the text of the first note stored for that date, or null.
		int[] dateParts = parseDate(date);
		int date_year = dateParts[0];
		int date_month = dateParts[1];
		int date_day = dateParts[2];
		String noteString = DatabaseService.searchNote(date_day, date_month,
				date_year, activity);

		// there was a result of previous note, so should show it to user
		if (noteString != null) {
			showNote(noteString);
		}

		// otherwise let the user add a note:
		else {
		
			showNotePopup(date_year, date_month, date_day);

		}

	}
	
	private void showNotePopup(final int date_year, final int date_month,
			final int date_day) {
		// The listeners are set again each time the popup opens, so Save always stores the note
		// under the date chosen last.
		popup.setVisibility(View.VISIBLE);

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatabaseService.addNote(date_day, date_month, date_year,
						reminderText.getText().toString(), activity);

				popup.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(reminderText.getWindowToken(), 0);

			}
		});

		dismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(reminderText.getWindowToken(), 0);
				
			}
		});

		
		
		// The "next" button of the setup panel gets its listener here, only when the note popup
		// opens.
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				closeFirstPage();
			
			}
		});
	
	}

	
	
	public void closeFirstPage() {

		if (DataIsValid()) {
			firstTimeDialog.setVisibility(View.GONE);
			// This value is only placed in the editor here. It is written to storage by the commit
			// at the end of savePeriodDetailsToPrefs, so the two calls must stay in this order.
			editor.putBoolean("firstTime", false);

			savePeriodDetailsToPrefs();
			createAndSavePeriodArray();
		} else {
			showErrorDialog();
		}

	}

	/**
	 * Saves the selected period details, encrypted, to the preferences.
	 */
	private void savePeriodDetailsToPrefs() {

		// Each value is stored as text passed through Pref.encrypt. The month is stored
		// zero-based, and the period length as the index plus one, so index 4 is stored as "5".
		editor.putString("day",
				Pref.encrypt(getActivity(), String.valueOf(mDay)));
		editor.putString("month",
				Pref.encrypt(getActivity(), String.valueOf(mMonth)));
		editor.putString("year",
				Pref.encrypt(getActivity(), String.valueOf(mYear)));
		editor.putString("periodLength", Pref.encrypt(getActivity(),
				String.valueOf(checkedPeriodLengthItem + 1)));
		editor.putString("periodInterval", Pref.encrypt(getActivity(),
				String.valueOf(28)));

		editor.commit();
	}

	/**
	 * Creates a list of 50 period start dates, 28 days apart, beginning at the
	 * selected date, and saves it to file.
	 */
	private void createAndSavePeriodArray() {
		calendars = new ArrayList<Calendar>();
		int periodInterval = 28;
		// periodTime keeps the current time of day; only the year, month and day are replaced.
		Calendar periodTime = Calendar.getInstance();
		periodTime.set(Calendar.YEAR, mYear);
		periodTime.set(Calendar.MONTH, mMonth);
		periodTime.set(Calendar.DAY_OF_MONTH, mDay);

		for (int i = 0; i < 50; ++i) {

			// A new Calendar is made for each entry because periodTime keeps moving forward.
			// Adding periodTime itself would put the same object in the list 50 times.
			Calendar temp = Calendar.getInstance();
			temp.set(Calendar.YEAR, periodTime.get(Calendar.YEAR));
			temp.set(Calendar.MONTH, periodTime.get(Calendar.MONTH));
			temp.set(Calendar.DAY_OF_MONTH, periodTime.get(Calendar.DAY_OF_MONTH));

			// Add it to the list
			calendars.add(temp);

			// Move to the next period day.
			periodTime.add(Calendar.DAY_OF_MONTH, periodInterval);

		}

		fileHandler.createFile(calendars, "myCalendars");
		
		// The list is set to null once it has been written, so calendars holds data only after
		// loadPeriodArrayFromFile.
		calendars = null;
	}

	private void loadPeriodArrayFromFile() {

		// Casts whatever getObjectFromFile returns for "myCalendars" to the list type.
		calendars = (ArrayList<Calendar>) fileHandler
				.getObjectFromFile("myCalendars");

	}

	private void showErrorDialog() {
		// show a Dialog that the data is wrong or missing.
		new AlertDialog.Builder(activity)
				.setIcon(R.drawable.icon)
				.setTitle(getString(R.string.err_or_missing_data))
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

							}
						})
				.setNegativeButton(getString(R.string.batel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {

					}
				}).show();
	}

	private boolean DataIsValid() {

		Calendar currentTime = Calendar.getInstance();
		// A clone of now is used so the time of day is the same on both sides and only the date
		// decides the comparison. A date later than today is rejected; today is accepted.
		Calendar periodTime = (Calendar) currentTime.clone();

		periodTime.set(Calendar.YEAR, mYear);
		periodTime.set(Calendar.MONTH, mMonth);
		periodTime.set(Calendar.DAY_OF_MONTH, mDay);

		// period date must not be after the current date
		if (periodTime.after(currentTime)) {
			return false;
		}

		if (checkedPeriodLengthItem == -1) {
			return false;
		}

		return true;
	}

	/**
	 * Shows a note under the calendar.
	 * 
	 * @param _content
	 *            the note to show.
	 * */
	private void showNote(String _content) {
		noteText.setText(_content);
	}

	
	
	
	/**
	 * Parse the date text.
	 * The text starts with a four digit year, followed by month/day.
	 * 
	 * @param _date
	 *            text to parse.
	 * @return Array in size of 3 with year, month and day as it presented.
	 * */
	private int[] parseDate(String _date) {
		int[] res = new int[3];
		// Example: "2010/12/25" gives year "2010" from the first four characters and skips the
		// character at index 4. "12/25" is then split at its first "/" into month 12 and day 25.
		// Text in another shape makes substring or parseInt throw.
		String yearString = _date.substring(0, 4);
		Log.d("year", yearString);
		String monthAndDay = _date.substring(5);
		int index = monthAndDay.indexOf("/", 0);
		String monthString = monthAndDay.substring(0, index);
		String dayString = monthAndDay.substring(index + 1);
		res[0] = Integer.parseInt(yearString);
		res[1] = Integer.parseInt(monthString);
		res[2] = Integer.parseInt(dayString);
		return res;
	}

	TextView _memo = null;  

}
