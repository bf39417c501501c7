/*
 * Returns the ANDROID_ID secure setting on API level 8 or later and null below it, with the level
 * read once at class load.
 */
package com.welvelia.android.compat.settings;

import android.content.Context;

import com.welvelia.android.compat.SdkVersion;

public class AndroidIdProvider {
	
	public static final int apiLevel = SdkVersion.getApiLevel();
	
	public static final boolean isApi8OrLater = (apiLevel >= 8);
	
	public static String getAndroidId(Context ctx) {
		if (isApi8OrLater) {
			return SecureSettings.getAndroidId(ctx);
		} else {
			return null;
		}
	}

}
