/*
 * Saves an editor's changes with apply when SdkVersion.supportsApply is set, otherwise with the
 * blocking commit, whose boolean result is discarded.
 */
package com.welvelia.android.compat.storage;

import android.annotation.TargetApi;
import android.content.SharedPreferences;

import com.welvelia.android.compat.SdkVersion;

public class PreferencesCommitter {
	
	@TargetApi(9)
	public static void commitPreferences(SharedPreferences.Editor editor) {
		if (SdkVersion.supportsApply) {
			PreferencesApplier.applyPreferences(editor);
		} else {
			editor.commit();
		}
	}

}
