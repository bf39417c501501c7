package com.welvelia.android.sfrwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.welvelia.android.appmanager.util.AppManagerPreferences;
import com.welvelia.android.sfrwifi.activity.SFRWiFiStart;
import com.welvelia.android.sfrwifi.widget.SFRWiFiWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ResetDataTest {

	/** The reset ends in System.exit(2): the exit status is kept and the exit refused. */
	private volatile int exitStatus = -1;

	@After
	public void tearDown() {
		// The manager is removed after each test so that later tests and the runner can exit
		// normally.
		System.setSecurityManager(null);
	}

	/**
	 * SecurityManager is marked for removal, hence the suppression.
	 */
	@SuppressWarnings("removal")
	@Test
	public void theResetButtonWipesTheCredentialsAndRestartsTheApp() throws Exception {
		final SFRWiFiMain main = HubStarter.startToHub(null).get();
		AppManagerPreferences.saveCredentials(main, "ags-login", "ags-password");
		assertNotNull(AppManagerPreferences.loadCredentials(main));
		// checkPermission allows everything, so only the exit is caught.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				// Throwing refuses the exit, so the JVM keeps running and the test can go on to
				// assert.
				throw new SecurityException();
			}
		});

		main.findViewById(R.id.wifiscan_reset_button).performClick();
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		final long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s, in 20 ms steps, for the exit call.
		while (exitStatus == -1 && System.currentTimeMillis() < end) {
			HubStarter.idle(20);
		}
		assertEquals(2, exitStatus);
		assertNull(AppManagerPreferences.loadCredentials(main));
		// The loading dialog must be closed by the time the exit is asked for.
		assertTrue(!loading.isShowing());

		// The first broadcast the app sends must go to the widget.
		final Intent widget = shadowOf(main.getApplication()).getBroadcastIntents().get(0);
		assertEquals(SFRWiFiWidget.class.getName(), widget.getComponent().getClassName());
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		// The relaunch is scheduled as an alarm whose PendingIntent targets SFRWiFiStart.
		final Intent relaunch = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(SFRWiFiStart.class.getName(), relaunch.getComponent().getClassName());
	}
}
