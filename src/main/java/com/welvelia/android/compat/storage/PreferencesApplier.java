/*
 * Calls apply on the editor, which saves the preferences without waiting for the disk write to
 * finish.
 */
package com.welvelia.android.compat.storage;

import android.content.SharedPreferences;

public class PreferencesApplier {
	
	public static void applyPreferences(SharedPreferences.Editor editor) {
		editor.apply();
	}

}
