/*
 * Sets up services for the whole process when it starts, and keeps several of them reachable
 * through static fields and getters. onCreate logs a start event, registers itself for activity
 * lifecycle callbacks, builds the shared ImageManager, starts Urban Airship, and creates the
 * Volley queue and the Analytics tracker. It then forces the language from the pref_locale
 * resource, and onConfigurationChanged applies that language again after each configuration
 * change. The lifecycle callbacks keep isApplicationUnderFocus in step with AlwaysActivity
 * instances, and sendEvent and sendScreen create the tracker on demand if it is null.
 */
package com.cylevik.always;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.cylevik.always.utils.ImageManager;
import com.cylevik.always_android_fr.R;
import com.cylevik.moblib.utils.GoogleAnalyticsUtils;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

import java.util.Locale;

public class AlwaysApp extends Application implements Application.ActivityLifecycleCallbacks{	
	public static boolean innerFragment = false;
	public static int current_type = 1;
	private static final String GA_PROPERTY_ID = "UA-00000000-0";
	/**
	 * Static, so code without this Application instance can reach it through getImageManager; it
	 * stays null until onCreate assigns it.
	 */
	public static ImageManager imageManager;
	/**
	 * Set to true when an AlwaysActivity is created and false when one is destroyed; pause, stop
	 * and resume never change it.
	 */
	public static boolean isApplicationUnderFocus;
	private RequestQueue mRequestQueue;
	public static final String DEFAULT_ENCODING = "UTF-8";

	public Tracker mTracker;
	
	/**
	 * Holds a value only when onCreate forced a language that differs from the device language;
	 * onConfigurationChanged uses it as the sign to apply that language again.
	 */
	private Locale locale = null;

	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Send analytics data to Google Analytics when app started
		GoogleAnalyticsUtils.analyticsSendEvent(this,"always app started","app started","app started", 0L);
		
		// Registered in the Application's onCreate, so onActivityCreated also receives the first
		// AlwaysActivity.
		registerActivityLifecycleCallbacks(this);
		imageManager = new ImageManager(this, getResources().getDrawable(
				R.drawable.androidalways_chain_04));
		imageManager.cleanOldData(12);
		
		// UA stuff:
		initUA();
		
		mRequestQueue = Volley.newRequestQueue(this);

		// Get tracker.
		mTracker = GoogleAnalytics.getInstance(this).getTracker(
				GA_PROPERTY_ID);
		
		Configuration config = getBaseContext().getResources().getConfiguration();

		// Locale configured in the resources
		String lang = getString(R.string.pref_locale);
		// If not set, it follows the System language
		if (!"".equals(lang) && !config.locale.getLanguage().equals(lang)){
			// Example: a pref_locale value of "de" on a device set to English builds a German
			// Locale, makes it the JVM default and writes it into the base resources, so later
			// string lookups use it. An empty value keeps the system language.
			locale = new Locale(lang);
			Locale.setDefault(locale);
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
			getBaseContext().getResources().getDisplayMetrics());
		}
		
		
	}
	
	@Override
	 public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
		// A change such as a rotation delivers newConfig with the system locale, so the forced
		// locale is written back before the resources are updated again.
		if (locale != null) 
		{
		    newConfig.locale = locale;
		    Locale.setDefault(locale);
		    
		    getBaseContext().getResources()
		            .updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
		}
	}
	
	/**
	 * Takes off Urban Airship and enables push notifications once it is ready.
	 */
	private void initUA()
	{
		 // The callback runs once Urban Airship is ready. Push is switched on only after the
		 // notification factory is installed, so notifications use the app icon from the start.
		 UAirship.takeOff(this, new UAirship.OnReadyCallback() {
	            @Override
	            public void onAirshipReady(UAirship airship) {
	                // Configure the notification factory

	        		DefaultNotificationFactory notificationFactory = new DefaultNotificationFactory(getApplicationContext());
		            notificationFactory.setSmallIconId(R.drawable.icon);
		            notificationFactory.setColor(0);
		            
		            airship.getPushManager().setNotificationFactory(notificationFactory);
	                
	                // Enable push after takeOff
	                airship.getPushManager().setPushEnabled(true);
	                
	                Logger.info("My Application onCreate - App APID: " + airship.getPushManager().getGcmId());

	              
	            }
	        });
		 
		  PushManager pm = com.urbanairship.push.PushManager.shared();
		  String gcmId = pm.getGcmId();
		
	}
	
	/**
	 * Creates the tracker if it is still null, then sends one event hit built from the four
	 * values.
	 */
	public void sendEvent(String category, String action, String label,long value) {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).getTracker(GA_PROPERTY_ID);
			
		}
		// Build and send an Event.
		mTracker.send(MapBuilder.createEvent(category, action, label, value).build());
	}
	
	// SEND SCREEN
	public void sendScreen(String changedScreenName) {
		if (mTracker == null) {
				mTracker = GoogleAnalytics.getInstance(this).getTracker(GA_PROPERTY_ID);
		}
		
		// The screen name is stored on the tracker, so it also labels later hits until another
		// call replaces it.
		mTracker.set("&cd",changedScreenName);
		mTracker.send(MapBuilder.createAppView().build());
	}
	
	
	public static ImageManager getImageManager() {
		return imageManager;
	}
	public static void setImageManager(ImageManager _imageManager) {
		imageManager = _imageManager;
	}

	public RequestQueue getmRequestQueue() {
		// Builds a new queue when the field is null, for example after setmRequestQueue(null).
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			mRequestQueue = Volley.newRequestQueue(this);
			return mRequestQueue;
		}
	}

	public void setmRequestQueue(RequestQueue mRequestQueue) {
		this.mRequestQueue = mRequestQueue;
	}
	
	@Override  
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {  
	   
	    if( activity instanceof AlwaysActivity){
	    isApplicationUnderFocus=true;
	    }
	    
	 
	}

	
	
	@Override  
	public void onActivityDestroyed(Activity activity) {  
	    if( activity instanceof AlwaysActivity){
	    	isApplicationUnderFocus=false;
	    	}
	}

	
	// Unused lifecycle callbacks
	@Override  
	public void onActivityPaused(Activity activity) {}  
	 @Override  
	public void onActivityResumed(Activity activity) {}  
	 @Override  
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}  
	 @Override  
	public void onActivityStarted(Activity activity) {}  
	 @Override  
	public void onActivityStopped(Activity activity) {}  			
	 
	
	
}
