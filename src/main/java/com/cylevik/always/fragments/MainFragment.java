/*
 * Shows the home screen for one date: it reads year, month and day from the arguments, turns them
 * into seconds since the epoch, and, when a date of birth is saved in the "prefs" file, starts a
 * ZodiacWebServiceTask whose callback sets the sign image from saved preferences. The horoscope
 * button either notifies the host with "horoscope" or asks the host to show a popup, depending on
 * that saved value. The calendar button notifies the host with "calendar". A days-to-period line
 * is computed from the list of dates stored in the "myCalendars" file. The host activity must
 * implement OnFragmentSelectedListener, and also ZodiacPopupListener when no date of birth is
 * saved.
 */
package com.cylevik.always.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylevik.always.tasks.ZodiacWebServiceTask;
import com.cylevik.always.utils.FileHandler;
import com.cylevik.always.utils.Logger;
import com.cylevik.always_android_fr.R;
import com.cylevik.moblib.utils.GoogleAnalyticsUtils;
import com.cylevik.moblib.utils.Pref;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Lint objects to a fragment constructor that takes arguments; the date also goes into the
 * arguments bundle, so a re-created instance still has it.
 */
@SuppressLint("ValidFragment")
public class MainFragment extends Fragment implements ZodiacWebServiceTask.OnZodiacWebServiceFinishedListener{

	private TextView daysToPeriod;
	/**
	 * The host receives either "horoscope" or "calendar" as the tag from this fragment.
	 */
	public interface OnFragmentSelectedListener {
		public void onFragmentSelected(String tag);
	}
	
	/**
	 * Taken from the host only when no date of birth is saved; the horoscope button then calls
	 * showHoroscop.
	 */
	public interface ZodiacPopupListener {
		public void showHoroscop();
		public void onZodiacButtonPressed();
	}
	
	/**
	 * Set in onAttach, so it is ready before any click handler can run.
	 */
	OnFragmentSelectedListener mListener;
	TextView signText;
	/**
	 * Seconds since the epoch for the argument date, filled by calculateUnixTime before the task
	 * is built.
	 */
	long unixTime;
	ZodiacWebServiceTask webService;
	Date date;
    int day;
    int month;
    int year;
	ImageView startingPic, calendarButton,horoscopeButton,signImage;
	ZodiacPopupListener listener;
	private boolean isLocked = false;
	SharedPreferences prefs;


	
	/**
	 * Any instance, whichever constructor made it, needs the "date" argument set before
	 * onCreateView runs.
	 */
	public MainFragment() {
	}

	/**
	 * Takes year, month and day as constructor arguments and keeps them in the arguments too, so
	 * an instance the framework re-creates through the constructor above gets them back.
	 */
	public MainFragment(int myYear,int myMonth, int myDay) {
		super();
		year = myYear;
		month = myMonth;
		day = myDay;
		Bundle args = new Bundle();
		args.putIntArray("date", new int[] { myYear, myMonth, myDay });
		setArguments(args);
	}
	/**
	 * Returns false when there is no active network (null), and true when a network is connected
	 * or still connecting; it needs an attached activity.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// The array order is year, month, day; month goes straight into Calendar.MONTH, so it
		// counts from zero.
		int[] date = getArguments().getIntArray("date");
		year = date[0];
		month = date[1];
		day = date[2];
		View view = inflater.inflate(R.layout.main_fragment, container, false);
		
		// initiateViews must run before the listeners are set, because it assigns the buttons;
		// calculateUnixTime must run before the task is created, because the task takes unixTime.
		initiateViews(view);
		calculateUnixTime();
		
		
		String dateOfBirth = prefs.getString("dateOfBirth", null);
		
		
		
		
		if (dateOfBirth != null) {
			
			// The task reports back through onZodiacWebServiceFinished on this fragment.
			webService = new ZodiacWebServiceTask(unixTime, this);
			webService.execute("dfdsfdfdf");
			
			horoscopeButton.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					GoogleAnalyticsUtils.analyticsSendEvent(getActivity(), "always home page", "tap", "horoscope button", 0);
					
					Activity activity = getActivity();
					if(activity != null)
					{
						// When offline, the tap sends only the analytics event and nothing else
						// happens.
						if(isOnline())
						{
						Logger.elad("1");
						mListener.onFragmentSelected("horoscope");
						// This transaction holds only a back-stack entry, so one back press pops
						// it.
						FragmentTransaction tran = getFragmentManager().beginTransaction();
						tran.addToBackStack(null);
						tran.commit();
						}
					}
				}
			});
		} else {
			if (getActivity() != null) {
				// Throws ClassCastException if the host lacks ZodiacPopupListener; with no
				// activity, the button gets no listener.
				listener = (ZodiacPopupListener) getActivity();
				horoscopeButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						GoogleAnalyticsUtils.analyticsSendEvent(getActivity(), "always home page", "tap", "horoscope button", 0);
						listener.showHoroscop();
					}
				});
			}
		}

		calendarButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoogleAnalyticsUtils.analyticsSendEvent(getActivity(), "always home page", "tap", "calander button", 0);
				mListener.onFragmentSelected("calendar");
			}
		});
		
	
		
		return view;
	}

	/**
	 * Calendar.getInstance starts at the current moment, so the current time of day is kept and
	 * only the date fields change; called at 14:30, it gives 14:30 local time on the given date,
	 * divided down to whole seconds.
	 */
	private void calculateUnixTime() {
		Calendar dateOfBirth = Calendar.getInstance();
		dateOfBirth.set(Calendar.YEAR, year);
		dateOfBirth.set(Calendar.MONTH, month);
		dateOfBirth.set(Calendar.DAY_OF_MONTH, day);
		unixTime = dateOfBirth.getTimeInMillis() / 1000;
	}	
	
	public void initiateViews(View view){
		signImage = (ImageView) view.findViewById(R.id.signImage);
		calendarButton = (ImageView) view.findViewById(R.id.calendarButton);
		horoscopeButton = (ImageView) view.findViewById(R.id.horoscopeButton);
		daysToPeriod = (TextView) view.findViewById(R.id.daysToPeriod);
		SharedPreferences settings = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		
		// Stays -1 when the key is missing: the "" default makes Integer.valueOf throw
		// NumberFormatException, which is caught.
		int userDay = -1;
		try{
			userDay = Integer.valueOf(settings.getString("day", ""));
		}catch(Exception e){
			
		}
		int userMonth = -1;
		try{
			userMonth= Integer.valueOf(settings.getString("month", ""));
		}catch(Exception e){
			
		}
		int userYear = -1;
		try{
			userYear= Integer.valueOf(settings.getString(".", ""));
		}catch(Exception e){
			
		}
        // Shown only when a period day is saved.
        if(userDay != -1){
        	int calcDaysToPeriod = calculateDaysToNextPeriod(userYear,userMonth,userDay);
        	// -1 means the stored list has no date later than now.
        	if(calcDaysToPeriod == -1){
        		daysToPeriod.setVisibility(View.GONE);
        	}else{
        		daysToPeriod.setVisibility(View.VISIBLE);

            
           
        		// Builds, for example, the lefts string + " 5 " + the days_to_period string.
        		String amountOfDaysLeftText = getResources().getString(R.string.lefts)+" "+calcDaysToPeriod+" "+getResources().getString(R.string.days_to_period);
        		daysToPeriod.setText(amountOfDaysLeftText);
        	}
        	}else{
        		
        		daysToPeriod.setVisibility(View.GONE);
        	}

	}
	
	/**
	 * Returns whole days to the first stored date, in list order, that is later than now; 2.5 days
	 * ahead gives 2, because the 86,400,000 ms division truncates. It returns -1 when the file
	 * yields null or no later date.
	 */
	private int calculateDaysToNextPeriod(int userYear,int userMonth,int userDay){
		Calendar currentDate = Calendar.getInstance();
		Calendar calendaruserPeriodDate = Calendar.getInstance();
		calendaruserPeriodDate.set(Calendar.YEAR, userYear);
		calendaruserPeriodDate.set(Calendar.MONTH, userMonth);
		calendaruserPeriodDate.set(Calendar.DAY_OF_MONTH, userDay);
		
		ArrayList<Calendar> calendars = (ArrayList<Calendar>) new FileHandler(getActivity()).getObjectFromFile("myCalendars");
		if(calendars != null){
			for(int i = 0; i < calendars.size(); i++){
				Calendar periodDate = calendars.get(i);
				if(currentDate.before(periodDate)){
					return (int) ((periodDate.getTime().getTime()-currentDate.getTime().getTime())/(1000 * 60 * 60 * 24));
				}
			}
		}
		return -1;
	}
	
	/**
	 * Maps the saved "sign" id 1 to 12 and "signday" to one of two icons per id; for example, id 3
	 * with day 15 gives pisces and with day 21 gives aries. Case 12 uses a strict < 22, so id 12
	 * with day 22 gives capricorn. Any other id keeps the capricorn default.
	 */
	private int calcSignIcon(){
		int icon = R.drawable.capricorn;
		Pref.init(getActivity());
        int id = Pref.getPrefInt("sign");
        int day = Pref.getPrefInt("signday");
		switch(id){
		case 1:
			icon = R.drawable.aquarius;
			if(day <= 20){
				icon = R.drawable.capricorn;
			}
			break;
		case 2: 
			icon = R.drawable.pisces;
			if(day <= 18){
				icon = R.drawable.aquarius;
			}
			break;
		case 3: icon = R.drawable.aries;
			if(day <= 20){
				icon = R.drawable.pisces;
			}
			break;
		case 4: icon = R.drawable.taurus;
			if(day <= 20){
				icon = R.drawable.aries;
			}
			break;
		case 5: icon = R.drawable.gemini;
			if(day <= 20){
				icon = R.drawable.taurus;
			}
			break;
		case 6: icon = R.drawable.cancer;
			if(day <= 21){
				icon = R.drawable.gemini;
			}
			break;
		case 7: icon = R.drawable.leo;
			if(day <= 22){
				icon = R.drawable.cancer;
			}
			break;
		case 8: icon = R.drawable.virgo;
			if(day <= 22){
				icon = R.drawable.leo;
			}
			break;
		case 9:icon = R.drawable.libra;
			if(day <= 22){
				icon = R.drawable.virgo;
			}
			break;
		case 10: icon = R.drawable.scorpio;
			if(day <= 23){
				icon = R.drawable.libra;
			}
			break;
		case 11:icon = R.drawable.sagittarius;
			if(day <= 21){
				icon = R.drawable.scorpio;
			}
			break;
		case 12:icon = R.drawable.capricorn;
			if(day < 22){
				icon = R.drawable.sagittarius;
			}
			break;
		}

		return icon;
	}
	
	
	/**
	 * Rethrows ClassCastException with the activity's text when the host does not implement
	 * OnFragmentSelectedListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		{

			try {
				mListener = (OnFragmentSelectedListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement OnArticleSelectedListener");
			}
		}
	}
	
	/**
	 * Ignores both parameters; the icon comes only from preferences. The isAdded check stops
	 * getResources from being called after the fragment has left its activity.
	 */
	@Override
	public void onZodiacWebServiceFinished(int zodiacNumber, String zodiacText) {
		if(isAdded()){
			signImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), calcSignIcon()));
		}
		
	}

}
