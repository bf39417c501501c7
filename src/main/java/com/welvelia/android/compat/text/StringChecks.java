/*
 * Checks emptiness through String.isEmpty, needing API level 9; only isNullOrEmpty accepts null.
 */
package com.welvelia.android.compat.text;

import android.annotation.TargetApi;

public class StringChecks {
	
	@TargetApi(9)
	public static boolean isEmpty(String s) {
		return s.isEmpty();
	}
	
	@TargetApi(9)
	public static boolean isNullOrEmpty(String s) {
		return ((s == null) || s.isEmpty());
	}
	
}
