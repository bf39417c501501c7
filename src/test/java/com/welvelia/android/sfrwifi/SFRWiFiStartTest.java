package com.welvelia.android.sfrwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.welvelia.android.navigation.Page;
import com.welvelia.android.sfrwifi.activity.SFRWiFiStart;
import com.welvelia.android.sfrwifi.map.MapScreen;
import com.welvelia.android.sfrwifi.service.SFRWiFiService;
import com.welvelia.android.sfrwifi.ui.controller.EspacesController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SFRWiFiStartTest {

	@After
	public void tearDown() {
		// The Play Services status is static, so it is put back for the tests that follow.
		GooglePlayServicesUtil.setStatus(ConnectionResult.SUCCESS);
	}

	@Test
	public void launcherStartsTheMainActivityWhichReachesTheHubOverTheMap() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest, so the test fails if another activity is
		// marked LAUNCHER.
		final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SFRWiFiStart.class.getName(), launch.getComponent().getClassName());
		final SFRWiFiStart start = Robolectric.buildActivity(SFRWiFiStart.class, launch).setup().get();
		// SFRWiFiStart only starts the main activity and finishes.
		final Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(SFRWiFiMain.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		// The forwarded intent is passed on, so the main activity starts as the launcher would
		// start it.
		final SFRWiFiMain main = HubStarter.startToHub(next).get();
		// The search starts from the root view so that the connect text is found anywhere in the
		// window.
		assertTrue(HubStarter.showsText(main.findViewById(R.id.wificonsole).getRootView(), main.getString(R.string.scanwifi_button_connect)));
		final Page inner = main.getScreenManager().getController(Page.PageLevel.INNER);
		assertTrue(inner instanceof MapScreen);
		assertTrue(((MapScreen) inner).currentView != null);
	}

	@Test
	public void withoutPlayServicesTheSpacesPageStandsForTheMap() throws Exception {
		// Without Play Services, EspacesController must take the INNER level instead of MapScreen.
		GooglePlayServicesUtil.setStatus(ConnectionResult.SERVICE_MISSING);
		final SFRWiFiMain main = HubStarter.startToHub(null).get();
		final Page inner = main.getScreenManager().getController(Page.PageLevel.INNER);
		assertTrue(inner instanceof EspacesController);
		assertTrue(((EspacesController) inner).currentView != null);
	}

	@Test
	public void backFromAnInnerPageReturnsToTheHub() throws Exception {
		final SFRWiFiMain main = HubStarter.startToHub(null).get();
		main.findViewById(R.id.widgetlink).performClick();
		HubStarter.idle(0);
		assertEquals("/widget", main.getScreenManager().getCurrentPath());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		HubStarter.idle(0);
		assertEquals("/hub", main.getScreenManager().getCurrentPath());
		// Back at an inner page leads to the hub and leaves the activity open.
		assertFalse(main.isFinishing());
	}

	@Test
	public void theServiceNotificationLeadsBackToTheHub() throws Exception {
		final SFRWiFiMain main = HubStarter.startToHub(null).get();
		main.findViewById(R.id.widgetlink).performClick();
		HubStarter.idle(0);
		assertEquals("/widget", main.getScreenManager().getCurrentPath());

		// the service started from the home-screen widget posts its notification (the service keeps
		// its WifiManager in a static field: the one of an earlier test's application is dropped)
		ReflectionHelpers.setStaticField(SFRWiFiService.class, "wifiManager", null);
		// The START action together with the fromWidget extra is what makes this a widget start.
		// The extra's value is empty.
		final Intent start = new Intent(main, SFRWiFiService.class)
				.setAction("com.welvelia.android.sfrwifi.intent.action.START").putExtra("fromWidget", "");
		final ServiceController<SFRWiFiService> service = Robolectric.buildService(SFRWiFiService.class, start).create()
				.startCommand(0, 1);
		try {
			HubStarter.idle(0);
			final Notification notification = shadowOf((NotificationManager) main.getSystemService(
					Context.NOTIFICATION_SERVICE)).getNotification(19618);
			// The notification's intent is delivered to the running activity rather than starting
			// a new one.
			main.onNewIntent(shadowOf(notification.contentIntent).getSavedIntent());
			HubStarter.idle(0);
			assertEquals("/hub", main.getScreenManager().getCurrentPath());
			assertTrue(HubStarter.hubShown(main));
		} finally {
			// The service is destroyed even when an assertion fails.
			service.destroy();
		}
	}
}
