/*
 * Returns the hardware serial string from Build.SERIAL, with no level check here.
 */
package com.welvelia.android.compat.device;

import android.os.Build;

public class DeviceSerial {
	
	public static String getSerialNumber() {
		return Build.SERIAL;
	}

}
