package com.welvelia.android.sfrwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.welvelia.android.navigation.Page;
import com.welvelia.android.sfrwifi.map.LoginController;
import com.welvelia.android.sfrwifi.map.MapScreen;
import com.welvelia.android.sfrwifi.map.WidgetController;
import com.welvelia.android.sfrwifi.service.SFRWiFiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HubPanelTest {

	@Test
	public void linksOpenTheWidgetLoginAndMapPagesAndThePortal() throws Exception {
		final SFRWiFiMain main = HubStarter.startToHub(null).get();

		main.findViewById(R.id.widgetlink).performClick();
		HubStarter.idle(0);
		// The widget link opens WidgetController at the INNER level and changes the action bar
		// title.
		final Page widget = main.getScreenManager().getController(Page.PageLevel.INNER);
		assertTrue(widget instanceof WidgetController);
		assertTrue(HubStarter.shown(widget));
		assertEquals(main.getString(R.string.sfrwifi_hub_layout_header_3_switch_2), main.getActionBar().getTitle().toString());

		main.findViewById(R.id.loginlink).performClick();
		HubStarter.idle(0);
		// Each link replaces the INNER controller and the current path.
		assertTrue(main.getScreenManager().getController(Page.PageLevel.INNER) instanceof LoginController);
		assertEquals("/login", main.getScreenManager().getCurrentPath());

		main.findViewById(R.id.maplink).performClick();
		HubStarter.idle(0);
		assertTrue(main.getScreenManager().getController(Page.PageLevel.INNER) instanceof MapScreen);
		assertEquals("/map", main.getScreenManager().getCurrentPath());

		main.findViewById(R.id.portallink).performClick();
		// The portal link opens a browser on the URL stored in the view's tag.
		final Intent portal = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, portal.getAction());
		assertEquals(Uri.parse((String) main.findViewById(R.id.portallink).getTag()), portal.getData());
	}

	@Test
	public void connectOpensTheLoginPageWithoutCredentialsAndStartsTheServiceWithThem() throws Exception {
		final SFRWiFiMain main = HubStarter.startToHub(null).get();

		// With no credentials stored, connect navigates to "/login".
		main.findViewById(R.id.wifiscan_button_id).performClick();
		HubStarter.idle(0);
		assertEquals("/login", main.getScreenManager().getCurrentPath());

		((SFRWiFiApplication) main.getApplication()).setAdslLogin("box@example.fr");
		((SFRWiFiApplication) main.getApplication()).setAdslPassword("secret");
		// Clears earlier service starts so the next one comes from the second click.
		shadowOf(main.getApplication()).clearStartedServices();
		main.findViewById(R.id.wifiscan_button_id).performClick();
		// With credentials set, the same button starts SFRWiFiService with the START action
		// instead.
		final Intent start = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(SFRWiFiService.class.getName(), start.getComponent().getClassName());
		assertEquals("com.welvelia.android.sfrwifi.intent.action.START", start.getAction());
	}

	@Test
	public void infoButtonShowsTheInformationDialog() throws Exception {
		final SFRWiFiMain main = HubStarter.startToHub(null).get();
		main.findViewById(R.id.wificonsole_info).performClick();
		// The info button must show a dialog carrying the information title.
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(HubStarter.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				main.getString(R.string.alert_scanwifi_information_title)));
	}
}
