/*
 * Gates device identity lookups on the API level read once at class load: manufacturer needs level
 * 4 and throws below it, while serial needs level 9 and returns null below it.
 */
package com.welvelia.android.compat.device;

import com.welvelia.android.compat.SdkVersion;

public class DeviceInfo {
	
	public static final int apiLevel = SdkVersion.getApiLevel();
	
	public static final boolean isApi4OrLater = (apiLevel >= 4);
	/**
	 * Both flags are fixed when the class loads, so every call compares against cached values.
	 */
	public static final boolean isApi9OrLater = (apiLevel >= 9); 
	
	/* PUBLIC */
	
	public static String getManufacturerChecked() throws Exception {
		if (isApi4OrLater) {
			return DeviceManufacturer.getManufacturer();
		} else {
			throw new Exception("Unchecked - Api level inferior to 4");
		}
	}
	
	public static String getSerialNumberChecked() {
		if (isApi9OrLater) {
			return DeviceSerial.getSerialNumber();
		} else {
			return null;
		}
	}

}
