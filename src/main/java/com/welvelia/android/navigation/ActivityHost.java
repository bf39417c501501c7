/*
 * Gives pages their Activity and a way to show errors.
 */
package com.welvelia.android.navigation;

import android.app.Activity;

public interface ActivityHost {
	public void showError(int errorId, String errorCode, String errorCodeMessage);

	public Activity getActivity();
}
