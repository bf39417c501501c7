/*
 * Launches SFRWiFiMain in a new task as soon as this activity is created, then finishes itself so
 * it does not stay on the back stack.
 */
package com.welvelia.android.sfrwifi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvelia.android.sfrwifi.SFRWiFiMain;

public class SFRWiFiStart extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = new Intent(SFRWiFiStart.this, SFRWiFiMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

}
