package com.cylevik.moblib.helpers;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * This helper is responsible for handling geo location based services
 * 
 */

public class GeoHelper {

	// ---------------------

	public static final class LatLonPoint extends GeoPoint {
		public LatLonPoint(double latitude, double longitude) {
			// GeoPoint stores microdegrees as ints, so 32.0853 becomes 32085300; the cast
			// truncates toward zero rather than rounding.
			super((int) (latitude * 1E6), (int) (1E6 * longitude));
		}
	}

	/**
     * Get location of user compere to method parameters and return which closest object
     * @param <em>context</em>: Activity context, recomended to send with this method
     * @param <em>longitudeMethodName</em>: Longitude method name
     * @param <em>latitudeMethodName</em>: Latitude method name
     * @param <em>isString</em>: is this is true the helper assume that the latitude and longitude are stored as strings.
     * @return object from list that is the closest from user location.
     */

	public static <T> Object getClosestObject(Activity context,ArrayList<T> objects,String longitudeMethodName,String latitudeMethodName,boolean isString){
		// Accessor methods are looked up once on the first element's class, so every element must
		// share that class or have methods with the same names; an empty list throws
		// IndexOutOfBoundsException here.
		Method methodToGetLat = null;
		Method methodToGetLong = null;

		try {
			methodToGetLong = objects.get(0).getClass().getMethod(longitudeMethodName);
		} catch (java.lang.SecurityException e1) {
			Log.d("GeoHelper", e1.getMessage());
			return null;
		} catch (NoSuchMethodException e1) {
			Log.d("GeoHelper", e1.getMessage());
			return null;
		}

		try {
			methodToGetLat = objects.get(0).getClass().getMethod(latitudeMethodName );
		} catch (java.lang.SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}

		// Only the network provider's last known fix is used; no fresh location is requested, so
		// the result can be stale or missing.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		String locationProvider = LocationManager.NETWORK_PROVIDER;
		Location myLocation = locationManager.getLastKnownLocation(locationProvider);


		// Without a last known fix the method returns null.
		if(myLocation==null){
			locationManager.isProviderEnabled(locationProvider);
		}else{
			
			// The starting minimum of 9999 metres means an object farther than that is never
			// chosen, and the result stays null.
			float [] minDistance = {9999,9999,9999};
			Object closestObject = null;
			float [] distance = {9999,9999,9999};


			for (T object : objects) {
				distance = new float [3];
				double lat = getLat(methodToGetLat, object,isString);
				double lng = getLong(methodToGetLong, object,isString);

				Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), lat, lng, distance);
				// Strict less-than keeps the first of equally distant objects.
				if( distance[0]< minDistance[0]){
					minDistance = distance;
					closestObject = object;
				}
			}
			return closestObject;
		}

		return null;
	}

	/**
	 * A null object, a failed call or an unparsable string gives 0, which is then measured as a
	 * real coordinate.
	 */
	private static double getLat(Method m ,Object o,boolean isString){
		double lat = 0;
		if(o != null){
			try{
				if(!isString){
					lat = (Double) m.invoke(o);
				}else{
					lat = Double.parseDouble((String) m.invoke(o));
				}
			}catch (Exception e) {
				Log.d("GeoHelper", "getLatProblem");
			}
		}
		return lat;
	}

	private static double getLong(Method m ,Object o,boolean isString){
		double lng = 0;
		if(o != null){
			try{
				if(!isString){
					lng = (Double) m.invoke(o);
				}else{
					lng = Double.parseDouble((String) m.invoke(o));
				}
			}catch (Exception e) {
				Log.d("GeoHelper", "getLongProblem");
			}
		}
		return lng;
	}
}
