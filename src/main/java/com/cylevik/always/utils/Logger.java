/*
 * Writes app log lines to the Android log under the "cylevik" tag, optionally suffixed by a caller
 * tag. Every overload funnels into the two l(String tag, ...) methods, which check one static
 * flag, so setEnabled silences all callers.
 */
package com.cylevik.always.utils;

import android.util.Log;

public class Logger {
	
	public static final String TAG = "cylevik";
	
	/**
	 * Static, so one setEnabled call applies process-wide; starts enabled.
	 */
	private static boolean mEnabled = true; 
	public static void setEnabled(boolean enabled){
		mEnabled = enabled;
	}
	
	public static void l(String tag, String message) {                             
		if(mEnabled && message != null){
			String tech_tag = TAG; 
			// Final tag is TAG, or TAG plus "-" plus the tag, e.g. "cylevik-net".
			if(tag != null) 	tech_tag += "-"+tag; 
			Log.i(tech_tag, message);
		}                                              
	}

	public static void elad(String message){
		if(message != null){
			// Banner of equals signs around the message, logged without a caller tag.
			l(null, "============================" + message + "================================");
		}
	}
	
	public static void l(String message) {                         
		if(message != null){
			l(null, message);
		}           		
	}                               
	
	public static void l(String tag, Exception e){
		if(mEnabled){
			String tech_tag = TAG; 
			if(tag != null) 	tech_tag += "-"+tag; 
			// Exception text is logged at info level; its stack frames follow at error level.
			Log.i(tech_tag, e.toString());
			
			StackTraceElement[] ste = e.getStackTrace();
			if(ste != null){
				for(StackTraceElement stack: ste){
					if(stack != null){
						// Stack lines are logged with the prefixed tag used above.
						Log.e(tech_tag, stack.toString());
					}
				}
			}
		}		
	}
	
	public static void l(Exception e){
		l(null, e);
	}
}
