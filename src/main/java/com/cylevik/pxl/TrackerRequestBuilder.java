package com.cylevik.pxl;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.cylevik.pxl.listeners.GetAdvertizeIdListener;
import com.cylevik.pxl.utils.DataObject;
import com.cylevik.pxl.utils.CylevikTrackerUtils;
import com.cylevik.pxl.utils.Pref;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds the query string for a tracking request and hands it to a listener. The advertising id is
 * looked up on a background thread.
 */
public class TrackerRequestBuilder {
	
	//crating string with all common addition parameters to the end url:
     private static String advertisingId;
     /**
      * Static fields are shared by every call; each task's callback uses its own call's
      * listener and phase.
      */
     private static CylevikTracker.AppPhase phaseType;
     private static GetAdvertizeIdListener mListener;
	static protected String userAgent ="Mozilla/5.0 (Linux; Android 4.4;";
	/**
	 * <p> builds the tracking url and passes it to the listener's onFinish() callback
	 * @param appContext - context
	 * @param appId - application id
	 * @param destUrl - base url of the request
	 * @param myPhase - app phase
	 * @param dataObject - optional event data
	 * @param listener - receives the built url
	 */
	static void buildTrackerStringTask(final Context appContext,final String appId,final String destUrl
			,final CylevikTracker.AppPhase myPhase,final DataObject dataObject,GetAdvertizeIdListener listener ){ 
		
		mListener = listener;
		phaseType = myPhase;
		
		// Time is sent with the pattern year/month/day_hour:minute:second in the device's default
		// time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
		final String currentDateandTime = sdf.format(new Date());

		// The numeric phase drives which data fields are added: greater than 2 means Register,
		// Deposit or Dynamic_Event; 4 means Deposit; 5 means Dynamic_Event.
		final int phase = myPhase.value;
		final String carrierName = CylevikTrackerUtils.getConnectionType(appContext);
		final String versionName = CylevikTrackerUtils.getVersionName(appContext);
		
		//we need to extract the user agent from the UI thread in order to prevent runtime exception
		//this runs asynchronously, so the user agent may not be set yet when used below.
		if(appContext instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			((Activity)appContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					 userAgent = CylevikTrackerUtils.getUserAgentStringKitkat(appContext);
				}
			});
		} 
		
		else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			 userAgent = CylevikTrackerUtils.getUserAgentString(appContext);
		} else {
			userAgent = CylevikTrackerUtils.buildUserAgentManualy(appContext);
		}
		
		//build user agent manualy if we have none:
		if (userAgent == null || userAgent.length() == 0 || userAgent.equals("")) {
			userAgent = CylevikTrackerUtils.buildUserAgentManualy(appContext);
		}
		
	
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				advertisingId = CylevikTrackerUtils.getDeviceAds(appContext);
				return advertisingId;
			}

			@Override
			protected void onPostExecute(String token) {
				
				
				final String devName = CylevikTrackerUtils.getDeviceName(appContext);
				final String ip = CylevikTrackerUtils.getLocalIpAddress();
				final String mac = CylevikTrackerUtils.getLocalMacAddress(appContext);
				final String androidId = CylevikTrackerUtils.getTJID(appContext);
				final String language = CylevikTrackerUtils.getLocaleProper();
				StringBuilder resBuilder = new StringBuilder();
				resBuilder.append(destUrl);
				resBuilder.append("phase=" + phase + "&");
				resBuilder.append("app_id="+appId + "&");
				if(carrierName != null)
				resBuilder.append("carrier="+carrierName + "&");
				resBuilder.append("language="+language + "&");
				resBuilder.append("mk_version="+ CylevikTrackerUtils.encode(versionName) + "&");
				Pref.init(appContext);
				
				// fall back to the saved user id:
				if (advertisingId == null || advertisingId.isEmpty()) {
					advertisingId = Pref.getUserId(appContext);
				}

				// Every parameter ends with "&"; only the final device_id has none, so the URL may
				// end with "&" when it is absent.
				resBuilder.append("idfa="+advertisingId + "&");
				resBuilder.append("sdk_version="+CylevikTracker.SDK_VERSION + "&");
				resBuilder.append("os=android&");
				// Free-form values are encoded each; sendRequest sends the URL as built.
				resBuilder.append("app_ua="+CylevikTrackerUtils.encode(userAgent) + "&");
				resBuilder.append("device_name="+CylevikTrackerUtils.encode(devName) + "&");
				resBuilder.append("time_sent="+currentDateandTime + "&");
				resBuilder.append("ip_address="+ip + "&");
				if(mac != null)
				resBuilder.append("mac="+mac + "&");

				if (dataObject != null) {
					if ((phase > 2) && (dataObject.getUserId() != null ) ) {
						resBuilder.append("userid="
										+ CylevikTrackerUtils.encode(dataObject.getUserId()) + "&");
					}
					if ((phase > 2) && (dataObject.getFreeText() != null ) && !(dataObject.getFreeText().isEmpty())) {
						resBuilder.append("free_text="
										+ CylevikTrackerUtils.encode(dataObject.getFreeText()) + "&");
					}
					// An amount of 0.5 is sent as "0.5", 1.5 as "1.5".
					if (dataObject.getAmount() > 0 && phase == 4) {
						resBuilder.append("amount="
								+ dataObject.getAmount() + "&");
					}
					if (dataObject.getUnits() > 0 && phase == 4) {
						resBuilder.append("units="
								+ dataObject.getUnits() + "&");
					}
					if ( dataObject.getCurrency() != null && phase == 4) {
						resBuilder.append("currency="
								+ dataObject.getCurrency() + "&");
					}
					if ( dataObject.getItemId() != null && phase == 4) {
						resBuilder.append("itemid="
								+ CylevikTrackerUtils.encode(dataObject.getItemId()) + "&");
					}
					// The purchase time is taken when the task finishes, not when the deposit was
					// reported.
					if(phase == 4){
						String currentDateandTime = sdf.format(new Date());
						resBuilder.append("time_purchased="
								+ currentDateandTime + "&");
					}
					if ( dataObject.getEventName() != null && !(dataObject.getEventName().isEmpty()) && phase == 5) {
						resBuilder.append("eventname="
								+ CylevikTrackerUtils.encode(dataObject.getEventName()) + "&");
					}
						
				
				}

				if(androidId != null)
					resBuilder.append("device_id="+androidId);
				
				// This call's own listener and phase.
				if(listener != null){
					listener.onFinish(appContext, resBuilder.toString(), myPhase);
				}
			}

		};
		task.execute();
	}
	


}
