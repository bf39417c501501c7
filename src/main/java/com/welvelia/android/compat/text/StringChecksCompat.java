/*
 * Uses StringChecks on API level 9 or later and compares length with zero below it, giving the
 * same answer either way.
 */
package com.welvelia.android.compat.text;

import com.welvelia.android.compat.SdkVersion;

public class StringChecksCompat {
	
	public static final boolean isEmpty(String s) {
		if (SdkVersion.getApiLevel() >= 9) {
			return StringChecks.isEmpty(s);
		} else {
			// A null s throws NullPointerException here, as in the level-9 branch.
			return (s.length() == 0);
		}
	}
	
	public static final boolean isNullOrEmpty(String s) {
		if (SdkVersion.getApiLevel() >= 9) {
			return StringChecks.isNullOrEmpty(s);
		} else {
			return ((s == null) || (s.length() == 0));
		}
	}

}
