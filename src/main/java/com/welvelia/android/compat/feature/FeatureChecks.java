/*
 * Queries system features only on API level 7 or later; below it, no query is made.
 */
package com.welvelia.android.compat.feature;

import android.annotation.TargetApi;
import android.content.Context;

import com.welvelia.android.compat.SdkVersion;

public class FeatureChecks {
	
	@TargetApi(7)
	public static final boolean hasMultitouch(Context ctx) {
		if (SdkVersion.getApiLevel() >= 7) {
			return SystemFeatures.hasMultitouch(ctx);
		} else {
			// Below level 7 multitouch is reported absent, unlike telephony below.
			return false;
		}
	}

	public static final boolean hasTelephony(Context ctx) {
		if (SdkVersion.getApiLevel() >= 7) {
			return SystemFeatures.hasTelephony(ctx);
		} else {
			// Below level 7 telephony is assumed present.
			return true;
		}
	}
	
}
