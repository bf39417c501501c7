package com.welvelia.android.sfrwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.welvelia.android.identity.Prefs;
import com.welvelia.android.navigation.Page;
import com.welvelia.android.sfrwifi.ui.controller.InfoController;
import com.welvelia.android.sfrwifi.ui.controller.SettingsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverflowPagesTest {

	/**
	 * Back is sent through onKeyDown, as the hardware key would send it.
	 */
	private static void back(SFRWiFiMain main) throws Exception {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		HubStarter.idle(0);
	}

	/** Opens the overflow with the MENU key and taps the item of the given title in it. */
	private static void choose(SFRWiFiMain main, int title) throws Exception {
		// The overflow opens on MENU key up as a popup window whose content is a ListView.
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		HubStarter.idle(0);
		final ListView list = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		// The item is found by its title, so the menu order does not matter.
		final int position = list.getPositionForView(HubStarter.findText(list, main.getString(title)));
		// Goes through the list's item click path, as a tap on the row would.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		HubStarter.idle(0);
	}

	@Test
	public void eachOverflowItemOpensItsPageAndBackReturns() throws Exception {
		final SFRWiFiMain main = HubStarter.startToHub(null).get();
		// Paths and titles pair up by index, so both arrays must keep the same length and order.
		final String[] paths = { "/aide/version", "/aide/aide", "/aide/prefs" };
		final int[] titles = { R.string.menu_help_home_about, R.string.menu_help_home_help, R.string.menu_help_home_prefs };
		for (int i = 0; i < paths.length; i++) {
			choose(main, titles[i]);
			assertEquals(paths[i], main.getScreenManager().getCurrentPath());
			assertEquals(main.getString(titles[i]), main.getActionBar().getTitle().toString());
			// Overflow pages open at the OUTER level, over the hub.
			assertTrue(HubStarter.shown(main.getScreenManager().getController(Page.PageLevel.OUTER)));

			// Each page must return to the hub before the next item is chosen.
			back(main);
			assertEquals("/hub", main.getScreenManager().getCurrentPath());
			assertTrue(HubStarter.hubShown(main));
		}
	}

	@Test
	public void aboutShowsTheVersionAndHelpFollowsItsTopic() throws Exception {
		final SFRWiFiMain main = HubStarter.startToHub(null).get();
		// clickMenuItem calls the options item directly, without the popup.
		shadowOf(main).clickMenuItem(R.id.menu_help_home_about);
		HubStarter.idle(0);
		final View about = ((InfoController) main.getScreenManager().getController(Page.PageLevel.OUTER)).currentView.getView();
		final String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		// The label is formatted from the app name and the installed package's versionName.
		assertTrue(HubStarter.showsText(about, main.getString(com.welvelia.android.theme.R.string.versionLabel,
				main.getString(R.string.app_name), version)));

		// the help icon of the login form opens the login help, and back returns to the form
		back(main);
		// The login link is tapped on the hub, which back has just reached.
		main.findViewById(R.id.loginlink).performClick();
		HubStarter.idle(0);
		main.findViewById(R.id.login_help_icon).performClick();
		HubStarter.idle(0);
		assertEquals("/aide/aide/login", main.getScreenManager().getCurrentPath());
		assertTrue(HubStarter.showsText(((InfoController) main.getScreenManager().getController(Page.PageLevel.OUTER)).currentView.getView(),
				main.getString(R.string.help_login_text)));
		// Back from the help returns to the page it came from, not to the hub.
		back(main);
		assertEquals("/login", main.getScreenManager().getCurrentPath());
	}

	@Test
	public void preferencesStoreTheAutoLocateChoiceReadByTheMap() throws Exception {
		final SFRWiFiMain main = HubStarter.startToHub(null).get();
		shadowOf(main).clickMenuItem(R.id.menu_help_home_prefs);
		HubStarter.idle(0);
		assertTrue(main.getScreenManager().getController(Page.PageLevel.OUTER) instanceof SettingsController);
		// The preference is off while unset.
		assertFalse(Prefs.getBoolean(main, "sfrwifi.enable_location", false));

		// The checkbox and the link both toggle the same preference: the first tap sets it, the
		// second clears it.
		main.findViewById(R.id.layout_help_autolocate_checkbox).performClick();
		assertTrue(Prefs.getBoolean(main, "sfrwifi.enable_location", false));
		main.findViewById(R.id.layout_help_autolocate_link).performClick();
		assertFalse(Prefs.getBoolean(main, "sfrwifi.enable_location", false));
	}
}
