/*
 * Reads ANDROID_ID from Settings.Secure through the context's content resolver, with no level
 * check.
 */
package com.welvelia.android.compat.settings;

import android.content.Context;
import android.provider.Settings;

public class SecureSettings {
	
	public static String getAndroidId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
}
