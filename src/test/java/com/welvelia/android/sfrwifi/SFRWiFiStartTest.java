package com.welvelia.android.sfrwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.welvelia.android.navigation.Page;
import com.welvelia.android.sfrwifi.activity.SFRWiFiStart;
import com.welvelia.android.sfrwifi.map.MapScreen;
import com.welvelia.android.sfrwifi.ui.controller.EspacesController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SFRWiFiStartTest {

	@After
	public void tearDown() {
		GooglePlayServicesUtil.setStatus(ConnectionResult.SUCCESS);
	}

	@Test
	public void launcherStartsTheMainActivityWhichReachesTheHubOverTheMap() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SFRWiFiStart.class.getName(), launch.getComponent().getClassName());
		final SFRWiFiStart start = Robolectric.buildActivity(SFRWiFiStart.class, launch).setup().get();
		final Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(SFRWiFiMain.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		final SFRWiFiMain main = HubStarter.startToHub(next).get();
		assertTrue(HubStarter.showsText(main.findViewById(R.id.wificonsole).getRootView(), main.getString(R.string.scanwifi_button_connect)));
		final Page inner = main.getScreenManager().create(Page.PageLevel.INNER);
		assertTrue(inner instanceof MapScreen);
		assertTrue(((MapScreen) inner).currentView != null);
	}

	@Test
	public void withoutPlayServicesTheSpacesPageStandsForTheMap() throws Exception {
		GooglePlayServicesUtil.setStatus(ConnectionResult.SERVICE_MISSING);
		final SFRWiFiMain main = HubStarter.startToHub(null).get();
		final Page inner = main.getScreenManager().create(Page.PageLevel.INNER);
		assertTrue(inner instanceof EspacesController);
		assertTrue(((EspacesController) inner).currentView != null);
	}

	@Test
	public void deepLinkToTheHubFromAnInnerPage() throws Exception {
		final SFRWiFiMain main = HubStarter.startToHub(null).get();
		main.findViewById(R.id.widgetlink).performClick();
		HubStarter.idle(0);
		assertEquals("/widget", main.getScreenManager().getCurrentPath());

		main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sfrwifi://com.welvelia.android.sfrwifi/hub")));
		HubStarter.idle(0);
		assertEquals("/hub", main.getScreenManager().getCurrentPath());
		assertTrue(HubStarter.hubShown(main));
	}
}
