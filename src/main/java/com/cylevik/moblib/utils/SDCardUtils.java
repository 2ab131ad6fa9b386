/*
 * Reports whether external storage is mounted, accepting a read-only mount only when the caller
 * needs no write access; every other storage state gives false.
 */
package com.cylevik.moblib.utils;

import android.os.Environment;

public class SDCardUtils {
    public static boolean hasStorage(boolean requireWriteAccess) {
    	boolean bSuccess = false;
    	
    	String state = Environment.getExternalStorageState();
    	
    	if(Environment.MEDIA_MOUNTED.equals(state)) {
    	    bSuccess = true;
    	} else if(!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
    	    bSuccess = true;
    	}
    	
    	return bSuccess;
    }
}
