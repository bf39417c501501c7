package com.welvelia.android.theme.status;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowMessageTest {

	@Test
	public void aDetailTextHidesTheDefaultMessage() {
		ProgressScreen screen = new ProgressScreen(Robolectric.buildActivity(Activity.class).setup().get()) {
			public ProgressStep[] getSteps() {
				return null;
			}
		};
		new ShowMessageRunnable(screen, "Le serveur ne répond pas.", null,
				android.R.string.ok, null, android.R.string.cancel, null).run();

		// The message text becomes visible while the default message goes to GONE, not INVISIBLE.
		assertEquals(View.VISIBLE, screen.messageText.getVisibility());
		assertEquals(View.GONE, screen.defaultMessageView.getVisibility());
	}
}
