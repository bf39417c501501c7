package com.welvelia.android.sfrwifi;

import static org.junit.Assert.assertTrue;

import com.welvelia.android.appmanager.ApplicationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SessionUploadTest {

	@Test
	public void theSessionOfTheAppGoesWithTheNextInitRequest() throws Exception {
		// The session starts with the activity and ends when it stops
		final ActivityController<SFRWiFiMain> controller = HubStarter.startToHub(null);
		// Stopping the activity ends the session, which adds the terminate lifecycle element.
		controller.pause().stop();

		// The request the start-up chain posts to the init web service (its address is hidden)
		final ApplicationManager manager = ReflectionHelpers.getField(controller.get(), "applicationManager");
		// Calls the private builder with the two flags exactly as given.
		final String xml = ReflectionHelpers.callInstanceMethod(manager.getStateStore(), "buildInitAppXml",
				ReflectionHelpers.ClassParameter.from(boolean.class, false),
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
		// The XML is the failure message, and it must hold the manual trigger, the hub view and
		// the terminate event.
		assertTrue(xml, xml.contains("trigger=\"manual\""));
		assertTrue(xml, xml.contains("<e type=\"view\" k=\"sfrwifi_hub_view\""));
		assertTrue(xml, xml.contains("<e type=\"lifecycle\" k=\"terminate\""));
	}
}
