/*
 * Loads an HTML horoscope for one time value into a transparent WebView and sends an analytics
 * event on entry. The base URL comes from the zodiac.url system property, or from
 * ZodiacWebServiceTask.DEFAULT_URL when that property is unset.
 */
package com.cylevik.always.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cylevik.always.tasks.ZodiacWebServiceTask;
import com.cylevik.always_android_fr.R;
import com.cylevik.moblib.utils.GoogleAnalyticsUtils;

/**
 * Takes its time value through a constructor and keeps it in the arguments, which framework
 * recreation through the no-argument constructor gives back.
 */
@SuppressLint("ValidFragment")
public class HoroscopeFragment extends Fragment{

	WebView horoscopeWebView;
	long unixTime;
	/**
	 * This is computed once per instance, so a later change to the system property does not affect
	 * an existing fragment.
	 */
	final String baseUrl = System.getProperty("zodiac.url", ZodiacWebServiceTask.DEFAULT_URL) + "horoscope/YOUR_API_KEY/";
	
	public HoroscopeFragment(){
	}

	@SuppressLint("ValidFragment")
	public HoroscopeFragment(long myUnixTime){
		unixTime = myUnixTime;
		Bundle args = new Bundle();
		args.putLong("unixTime", myUnixTime);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The value is read from the arguments rather than the field, so a recreated fragment gets
		// the same time; with no arguments this throws NullPointerException.
		unixTime = getArguments().getLong("unixTime");
		View view = inflater.inflate(R.layout.horoscope, container, false);
		
		horoscopeWebView = (WebView) view.findViewById(R.id.horoscopeWebView);
		// For a unixTime of 1000, the request is baseUrl followed by "1000?format=html".
		horoscopeWebView.loadUrl(baseUrl+unixTime+"?format=html");
		horoscopeWebView.setBackgroundColor(Color.TRANSPARENT);
		
		GoogleAnalyticsUtils.analyticsSendEvent(getActivity(), "horoscope page", "horoscope", "enter horoscope page", 0L);
		
		// The guard is needed because View.setLayerType exists only from API 11 (Honeycomb) on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			horoscopeWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    }
		
		return view;
	}

}
