package com.cylevik.pxl;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cylevik.pxl.listeners.GetAdvertizeIdListener;
import com.cylevik.pxl.listeners.TokenExtractedListener;
import com.cylevik.pxl.utils.DataObject;
import com.cylevik.pxl.utils.CylevikExternal;
import com.cylevik.pxl.utils.CylevikTrackerUtils;
import com.cylevik.pxl.utils.Pref;

import java.net.URI;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Static entry points that build tracking requests per app phase and send them through one shared
 * Volley queue.
 */
public final class CylevikTracker {
	public static final String SDK_VERSION             = "2.5.5";
	public static final String LOG_TAG                 = "CylevikTracker";
	public static boolean isDebugMode                  = false;
	private static RequestQueue mRequestQueue;
	/**
	 * The numeric value is what goes out as the "phase" parameter, and the request builder
	 * branches on these numbers.
	 */
	public static enum AppPhase{
		Install(0), Start(1), Update(2), Register(3), Deposit(4),Dynamic_Event(5);
		final int value;
		AppPhase(int phase){
			this.value = phase;
		}
	}
	
	private static String finalUrl;
	private static final String BASE_APPEVENT_URL = 
			"https://events.example/ae/?";
	private static final String BASE_CONVERSION_URL = 
			"https://events.example/cn/?";
	
	/**
	 * Shared callback: every built URL comes back here and is sent with the phase it was built
	 * for.
	 */
	private static GetAdvertizeIdListener mListener = new GetAdvertizeIdListener() {
		@Override
		public void onFinish(Context context, String url, AppPhase phaseType) {
			sendRequest(context, url, phaseType);
		}
		
	};
	
	
	
	/**
	 * <p>Track start of the app.</p>
	 * @param debugMode - logs all the information
	 */
	public static void trackAppStart(Activity context, boolean isOnExternal, boolean debugMode) {
		// The parameter is already typed Activity, so this only rejects null.
		if(!(context instanceof Activity)) {
			CylevikTrackerUtils.log(isDebugMode,"Track App Start Must be called inside activity!");
			return;
		}
		// The queue is created lazily by whichever public entry point runs first, and is then
		// reused.
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue(context);
		}
		isDebugMode = debugMode;
		
		// Preferences must be initialised before any of the Pref reads below.
		Pref.init(context);
		
		// The branches below are exclusive, so one launch sends at most one of start or install.
		try {
			// sending cached requests incase we had fails from the past
			sendCachedRequests(context);

			// if install was already sent:
			if (Pref.wasInstallSent(context)) {

				// check for upgrade
				int oldVersion = Pref.getAppVersion(context);
				int newVersion = CylevikTrackerUtils.getAppVersion(context);
				// This repeats the version check that trackUpgrade itself performs; a kept update
				// request was just resent above, so no second one is built.
				if (newVersion > oldVersion && Pref.getUpdateRequest(context) == null) {
					trackUpgrade(context);
				}
				// send start request:
				sendStartRequest(context);

			// if install wasn't sent but we are running as an external app:
			} else if (isOnExternal && !Pref.isTokenAvailable(context)) {

				// Extraction result arrives asynchronously. A failed extraction drops any saved
				// token, so a later launch falls through to the timed branches.
				CylevikExternal.getTokenFromAPK(context,new TokenExtractedListener() {
					@Override
					public void onTokenExtracted(boolean didFind) {
						// on extraction callback
						if (didFind) {
							// we extracted OK, track install.
							trackInstall(context, null, debugMode);
						} else {
							// no extract was made, we can discard saved token.
							Pref.dumpToken(context);
						}
					}
				});

			// if we are not extracting and we don't have a token, 
			//we wait some seconds to see if we get install intent brodcast
			} else if (!Pref.isTokenAvailable(context)) {
				// Gives an install broadcast up to 5000 ms to store a token before deciding
				// between start and install.
				CylevikTrackerUtils.log(isDebugMode,"waiting 5 secs for install intent...");
				// A new Timer thread is started each time this branch runs and ends after its one
				// task. The task runs off the UI thread.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						timer.cancel();
						// lets see if we got an install intent.
						// if not, lets just send start:
						if (!Pref.isTokenAvailable(context)) {

							sendStartRequest(context);
						} else {

							trackInstall(context, null, debugMode);
						}
					}
				}, 5000L);
			
			//if we have a token, but install was not sent yet - we wait for similar time. 
			} else {
				
				// Same 5000 ms wait as above, keeping install timing consistent whether or not a
				// token existed at launch.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						timer.cancel();
						// lets send install from token and time:
						trackInstall(context, null, debugMode);
					}
				}, 5000L);
			}
		} catch (Exception e) {
			// Any exception here is only logged; the host app never sees it.
			CylevikTrackerUtils.log(isDebugMode,"global exception trackAppStart " + e.toString());
		}
	}
		
	/**
	 * Start has no data object and goes to the app-event endpoint.
	 */
	static void sendStartRequest(Context context) {
		 TrackerRequestBuilder.buildTrackerStringTask(context,context.getPackageName(), BASE_APPEVENT_URL, AppPhase.Start, null,mListener);
	}

	/**
	 * <p>Track Upgrade of the app. 
	 * <p>old version code is saved in shared prefs
	 * <p>and compared to the new version code registered from this version.</p>
	 */
	static void trackUpgrade(Context appContext) {
		// Can be reached directly from other callers, so the queue is created here too.
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue(appContext);
		}

		
		try {
			Pref.init(appContext);
			int oldVersion = Pref.getAppVersion(appContext);// registered in
			// shared prefs
			int newVersion = CylevikTrackerUtils.getAppVersion(appContext);
			CylevikTrackerUtils.log(isDebugMode,"old app version: " + oldVersion);
			CylevikTrackerUtils.log(isDebugMode,"new app version: " + newVersion);
			// -1 is treated as "no version recorded", so no update is sent. The version is stored
			// only after a successful install or update.
			if (oldVersion != -1) {
				if (newVersion > oldVersion) {
					CylevikTrackerUtils.log(isDebugMode,"sending upgrade intent" + appContext.getPackageName());
					// The update URL is persisted by requestFailed if sending fails, and resent by
					// sendCachedRequests.
					TrackerRequestBuilder.buildTrackerStringTask(appContext,appContext.getPackageName(), BASE_APPEVENT_URL, AppPhase.Update, null, mListener);
				}
			}
		} catch (Exception e) {
			CylevikTrackerUtils.log(isDebugMode,"global exception trackUpgrade " + e.toString());
		}
	}

	/**
	 * <p> Use this method as existing real user register event handler.
	 * @param context - context
	 * @param isDebugMode - log all information to the user. 
	 * @param user_id - account id.
	 * @param freeText - optional CRM commentary.
	 * 
	 */
	
	public static void trackAppRegister(final Context context,boolean isOnExternal,boolean isDebugMode,
			final String user_id, final String freeText) {
		
		// Overwrites the shared debug flag for all later logging, including callbacks from earlier
		// calls.
		CylevikTracker.isDebugMode = isDebugMode;
		
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue(context);
		}

		// Cached install and update requests are resent before validation, so they go out even if
		// this call is rejected.
		try {
			// send all retry requests
			sendCachedRequests(context);

			//check after filteration whether we can send track
			if(user_id == null || user_id.length() == 0) {
				CylevikTrackerUtils.log(isDebugMode,"error sending register track, user id is null! ");
				return;
			}
			// set DataObject in order to send full intent GET string:
			DataObject dataObj = new DataObject();
			// Set user id:
			dataObj.setUserId(user_id);
			// Set free text if valid.
			if(freeText != null){
				dataObj.setFreeText(freeText);
			}
			// Register failures are only logged, never cached.
			TrackerRequestBuilder.buildTrackerStringTask(context,context.getPackageName(), BASE_APPEVENT_URL, AppPhase.Register, dataObj,mListener);
			
		} catch (Exception e) {
			CylevikTrackerUtils.log(isDebugMode,"global exception trackAppRegister " + e.toString());
		}
	}
	
	/**
	 * <p>Use this method as real user deposit event handler. 
	 * @param context -context 
	 * @param isDebugMode - Log all information to the user.
	 * @param user_id - account id.
	 * @param item_id - item identifier.
	 * @param amount - The amount of the item in Currency format.
	 * @param currency - the currency, must be supported.
	 * @param units - number of units of item sold, must be higher than 0.
	 * @param free_text -  optional CRM commentary.
	 */
	public static void trackAppDeposit(final Context context, boolean isOnExternal,boolean isDebugMode, final String user_id, final String item_id,
			final float amount, final String currency, final int units, final String free_text) {
		
		CylevikTracker.isDebugMode = isDebugMode;
		
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue(context);
		}

		try {

			// Validation order: user id, item id, currency presence, currency support, amount,
			// units. The first failure returns and nothing is sent.
			DataObject dataObj = new DataObject();
			
			// send all retry requests
			sendCachedRequests(context);
			
			//filterating data object fields 
			
			//user id is mandatory field:
			if(user_id == null || user_id.length() == 0) {
				CylevikTrackerUtils.log(isDebugMode,"error sending Deposit track, user id is null! ");
				return;
			}
			// Set user id:
			dataObj.setUserId(user_id);
			
			//item id is mandatory field
			if(item_id == null || item_id.length() == 0) {
				CylevikTrackerUtils.log(isDebugMode,"error sending Deposit track, item id is null! ");
				return;
			}
			// Set item id:
			dataObj.setItemId(item_id);
			
			
			// currency is mandatory field
			if(currency == null || currency.length() == 0) {
				CylevikTrackerUtils.log(isDebugMode,"error sending Deposit track, currency is null! ");
				return;
			} 
			
			// The currency must be set on the object before the support check reads it.
			dataObj.setCurrency(currency);			
			//currency format validation:
			if(!dataObj.isCurrenySupported()) {
				CylevikTrackerUtils.log(isDebugMode,"error sending Deposit track, currency is not supported! ");
				return;
			}
			
			//amount:
			if(amount <= 0.0f || amount <= 0.0) {
				CylevikTrackerUtils.log(isDebugMode,"error sending Deposit track, amount must be higher then 0!");
				return;
			}
			
			dataObj.setAmount(amount);
						
			//units:
			if(units <= 0) {
				CylevikTrackerUtils.log(isDebugMode,"error sending Deposit track, units must be higher then 0!");
				return;
			}
			
			dataObj.setUnits(units);
									
			//if optional free text(commentary is not null) we can set it:
			if(free_text != null) {
				dataObj.setFreeText(free_text);
			}
			
		
			// Deposit failures are only logged and never retried.
			TrackerRequestBuilder.buildTrackerStringTask(context,context.getPackageName(), BASE_APPEVENT_URL, AppPhase.Deposit, dataObj,mListener);
			
		} catch (Exception e) {
			CylevikTrackerUtils.log(isDebugMode,"global exception trackAppDeposit " + e.toString());
		}
	}
	
	/**
	 * <p> Use this method as dynamic event tracking
	 * <p>Use it as game event tracker or any other exhaust tracking you believe in.
	 * <p>
	 * @param context - context
	 * @param isDebugMode - Log all information to the user.
	 * @param user_id - account id.
	 * @param eventName - event name.
	 * @param freeText -  optional CRM commentary.
	 */
	public static void trackAppDynamicEvent(final Context context,boolean isOnExternal,boolean isDebugMode,final String user_id,final String eventName,
											final String freeText){
		CylevikTracker.isDebugMode = isDebugMode;
		
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue(context);
		}
		
		try {
			
			DataObject dataObj = new DataObject();
			
			// send all retry requests
			sendCachedRequests(context);
			
			//filterating data object fields 
			
			//user id is mandatory field:
			if(user_id == null || user_id.length() == 0) {
				// The log texts here say "Deposit", but this is the dynamic-event path.
				CylevikTrackerUtils.log(isDebugMode,"error sending Deposit track, user id is null! ");
				return;
			}
			// Set user id:
			dataObj.setUserId(user_id);
			
			//event name is mandatory field
			if(eventName == null || eventName.length() == 0) {
				CylevikTrackerUtils.log(isDebugMode,"error sending Deposit track, eventName is null! ");
				return;
			}
			
			//set event name
			dataObj.setEventName(eventName);
									
			//if optional free text(commentary is not null) we can set it:
			if(freeText != null) {
				dataObj.setFreeText(freeText);
			}
			
			// Dynamic events are sent once; a failure is only logged.
			TrackerRequestBuilder.buildTrackerStringTask(context,context.getPackageName(), BASE_APPEVENT_URL, AppPhase.Dynamic_Event, dataObj,mListener);
			
		} catch (Exception e) {
			CylevikTrackerUtils.log(isDebugMode,"global exception trackAppDynamicEvent " + e.toString());
		}		
	}
	/**
	 * <p>Track install of the app. 
	 * <p>Sent only once; the token is saved if given.
	 */
	static void trackInstall(Context appContext,String token, boolean isDebugMode) {
		
		CylevikTracker.isDebugMode = isDebugMode;
		
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue(appContext);
		}

		
		// if install track was already sent, do nothing
		if (!Pref.wasInstallSent(appContext)) {
			if(token != null){
				Pref.setToken(appContext, token);
			}
			// The install time is stored so sendRequest can append it for the Install phase. It is
			// removed on success.
			Pref.setInstallTime(appContext);
			// Install is the only phase that goes to the conversion endpoint.
			TrackerRequestBuilder.buildTrackerStringTask(appContext,appContext.getPackageName(), BASE_CONVERSION_URL, AppPhase.Install, null,mListener);
		}
	}

	/**
	 * <p>After send request to url, if succeed will continue to requestSucceeded()
	 * <p>otherwise, will continue to requestFailed()
	 */
	public static void sendRequest(final Context appContext,String url, final AppPhase phase) {
		
		
		if(isDebugMode){
			switch (phase) {
			case Install:
				CylevikTrackerUtils.log(isDebugMode,"install sendRequest with url: " + url);
				break;
			case Start:
				CylevikTrackerUtils.log(isDebugMode,"AppStart sendRequest");
				break;
			case Update:
				CylevikTrackerUtils.log(isDebugMode,"update sendRequest");
				break;
			case Register:
				CylevikTrackerUtils.log(isDebugMode,"Register sendRequest");
				break;
			case Deposit:
				CylevikTrackerUtils.log(isDebugMode,"Deposit sendRequest");
				break;
			case Dynamic_Event:
				CylevikTrackerUtils.log(isDebugMode,"Event sendRequest");
				break;
			default:
				break;
			}
		}
		
		
		// Shared static field; the request's own copy is taken below.
		finalUrl = "";
		try {
			// if we have timestamp add it to url
			if(phase == AppPhase.Install) {
				
				String urlWithTime = CylevikTrackerUtils
						.appendConversionTime(appContext, url);
				finalUrl = CylevikTrackerUtils.appendToken(appContext, urlWithTime);

			} else {
				finalUrl = CylevikTrackerUtils.appendToken(appContext, url);
			}
			// keep this request's url, the shared field may change before the callback runs
			final String requestUrl = finalUrl;
			// When offline, the built URL goes straight to requestFailed. Only Install and Update
			// are kept for later.
			if (!CylevikTrackerUtils.isInternetAvailable(appContext)) {
				// no internet, send later
				requestFailed(appContext, requestUrl, phase);
				
			} else { // if internet available, try send the request

				// The builder and appendToken encode each value, so the url is only checked here;
				// encoding it whole again would encode their escapes a second time.
				URL formated = new URL(requestUrl);
				URI uri = formated.toURI();
				formated = uri.toURL(); // getting the checked request url.
				final int method = Method.GET;
				StringRequest stringRequest = new StringRequest(method,
						formated.toString(), new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// The response body is ignored; any success status counts.
								requestSucceeded(appContext, phase);
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// The URL saved for retry is the one sent, already encoded.
								requestFailed(appContext, requestUrl, phase);
							}
						});
				mRequestQueue.add(stringRequest);			
			}
		} catch (Exception e) {

			// Exceptions with no message are not logged at all.
			if(e.getMessage() != null){
				CylevikTrackerUtils.log(isDebugMode,"" + e.getMessage());
			}
		}
	}
	// if an install or update request fails save it, retry later
	private static void requestFailed(Context appContext, String url,
			AppPhase phase) {

		switch (phase) {
		case Install:
			Pref.setInstallRequest(appContext, url);
			CylevikTrackerUtils.log(isDebugMode,"install requestFailed" );
			break;
		case Start:
			CylevikTrackerUtils.log(isDebugMode,"AppStart requestFailed");
			break;
		case Update:
			Pref.setUpdateRequest(appContext, url);
			CylevikTrackerUtils.log(isDebugMode,"update requestFailed");
			break;
		case Register:
			CylevikTrackerUtils.log(isDebugMode,"Register requestFailed");
			break;
		case Deposit:
			CylevikTrackerUtils.log(isDebugMode,"Deposit requestFailed" );
			break;
		case Dynamic_Event:
			CylevikTrackerUtils.log(isDebugMode,"Event requestFailed" );
			break;
		default:
			break;
		}
	}

	// if succeed remove the saved url to save
	// space in shared prefs
	// and set relevant fields if needed
	private static void requestSucceeded(Context ctx, AppPhase phase) {

		switch (phase) {
		case Install:
			// Install bookkeeping: the stored time is cleared, the install is marked sent, and the
			// version is recorded as the baseline for upgrade checks. The cached request is then
			// removed so it is not resent.
			Pref.removeInstallTime(ctx);
			Pref.setInstallSent(ctx, true);
			// register the current version for later update tracks
			Pref.setAppVersion(ctx, CylevikTrackerUtils.getAppVersion(ctx));
			
			CylevikTrackerUtils.log(isDebugMode,"install requestSucceeded");
			
			Pref.removeInstallRequest(ctx);
			break;
		case Start:
			CylevikTrackerUtils.log(isDebugMode,"AppStart requestSucceeded");
			break;
		case Update:
			// register the updated version
			Pref.setAppVersion(ctx, CylevikTrackerUtils.getAppVersion(ctx));
			Pref.removeUpdateRequest(ctx);
			CylevikTrackerUtils.log(isDebugMode,"update requestSucceeded");
			break;
		case Register:
			CylevikTrackerUtils.log(isDebugMode,"Register requestSucceeded");
			break;
		case Deposit:
			CylevikTrackerUtils.log(isDebugMode,"Deposit requestSucceeded");
			break;
		case Dynamic_Event:
			CylevikTrackerUtils.log(isDebugMode,"Event requestSucceeded");
			break;
		default:
			break;
		}
	}


	/**
	 * <p>Send updated requested that failed to send
	 * <p>their previous attempt. this method might
	 * <p>be invoked multiple times per session 
	 */
	static void sendCachedRequests(Context context) {

		// Empty or null means nothing is pending. Each resend goes through sendRequest and refills
		// the slot if it fails again.
		String installReq = Pref.getInstallRequest(context);
		// resend a previous install request that failed

		if (installReq != null && !installReq.equals("")) {
			sendRequest(context, installReq, AppPhase.Install);
			CylevikTrackerUtils.log(isDebugMode,"had saved install request");
		}
		String updateReq = Pref.getUpdateRequest(context);
		// resend a previous update request that failed
		if (updateReq != null && !updateReq.equals("")) {
			sendRequest(context, updateReq, AppPhase.Update);
			CylevikTrackerUtils.log(isDebugMode,"had saved udpate request");
		}
	}

	
}
