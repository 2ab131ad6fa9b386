/*
 * Gathers device facts once, at construction: an identifier from DeviceUuidFactory, the Build
 * manufacturer and model, and a fixed version string.
 */
package com.cylevik.always.utils;

import android.content.Context;
import android.os.Build;

public class PhoneData {
	public String UDDI;
	public String PhoneModel;
	public String ModelVersion;
	public String SoftwareVersionPhone;
	
	
	public PhoneData(Context context) {
		DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(context);
		this.UDDI = deviceUuidFactory.getDeviceUuid().toString();
		this.PhoneModel = Build.MANUFACTURER;
		this.ModelVersion = Build.MODEL;
		// A literal, not read from the installed package.
		this.SoftwareVersionPhone = "1.0";
	}
}
