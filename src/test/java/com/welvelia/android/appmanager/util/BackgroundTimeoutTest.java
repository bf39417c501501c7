package com.welvelia.android.appmanager.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvelia.android.sfrwifi.SFRWiFiMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTimeoutTest {

	/**
	 * Sent to the background, the main activity gets a 15-minute timeout; back before it ends, the
	 * timeout is dropped; when it ends, the activity is finished.
	 */
	@Test
	public void fifteenMinutesInTheBackgroundFinishTheMainActivity() {
		final ActivityController<SFRWiFiMain> controller = Robolectric.buildActivity(SFRWiFiMain.class).setup();
		final SFRWiFiMain main = controller.get();
		// Pause then stop puts the activity in the background, which registers a timer keyed by
		// the activity.
		controller.pause().stop();
		assertNotNull(ActivityTimeoutManager.timers.get(main));

		// Coming back to the foreground must remove the entry, not just leave it idle.
		controller.restart().resume();
		assertFalse(ActivityTimeoutManager.timers.containsKey(main));

		controller.pause().stop();
		final Timer timer = ActivityTimeoutManager.timers.get(main);
		assertNotNull(timer);
		try {
			// what the timer runs once the 15 minutes are over
			new ActivityTimeoutTask(main).run();
			// Runs whatever the task posted to the main looper before finishing is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(main.isFinishing());
			assertFalse(ActivityTimeoutManager.timers.containsKey(main));
		} finally {
			// Cancels the real timer so it cannot fire after the test or into another one.
			timer.cancel();
			controller.destroy();
		}
	}
}
