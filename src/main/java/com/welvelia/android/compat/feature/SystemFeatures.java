/*
 * Asks the context's PackageManager whether multitouch or telephony is available. Neither method
 * checks the level itself, so callers must run on API level 7 or later, as FeatureChecks ensures
 * before calling.
 */
package com.welvelia.android.compat.feature;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;

public class SystemFeatures {
	
	@TargetApi(7)
	public static boolean hasMultitouch(Context ctx) {
		final PackageManager packageManager = ctx.getPackageManager();
		return packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}
	
	@TargetApi(7)
	public static boolean hasTelephony(Context ctx) {
	    final PackageManager packageManager = ctx.getPackageManager();
	    return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
	
}
