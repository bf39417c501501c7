/*
 * Returns the manufacturer string from Build.MANUFACTURER, with no level check here.
 */
package com.welvelia.android.compat.device;

import android.os.Build;

public class DeviceManufacturer {

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

}
