package com.welvelia.android.sfrwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welvelia.android.identity.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

	/**
	 * Opens the login form from the hub. The form's title must follow the bezel: closing it shows
	 * the app name, and reopening it brings the form's title back.
	 */
	private static SFRWiFiMain openLogin() throws Exception {
		final SFRWiFiMain main = HubStarter.startToHub(null).get();
		main.findViewById(R.id.loginlink).performClick();
		// idle(0) runs the looper twice without waiting, which is enough for page changes posted
		// on the main thread.
		HubStarter.idle(0);
		assertEquals("/login", main.getScreenManager().getCurrentPath());
		assertEquals(main.getString(R.string.sfrwifi_hub_layout_header_2_switch_2), main.getActionBar().getTitle().toString());
		// back from the hub to the form, its title comes back with it
		main.getScreenManager().closeBezel();
		HubStarter.idle(0);
		assertEquals(main.getString(R.string.app_name), main.getActionBar().getTitle().toString());
		main.getScreenManager().openBezel();
		HubStarter.idle(0);
		assertEquals(main.getString(R.string.sfrwifi_hub_layout_header_2_switch_2), main.getActionBar().getTitle().toString());
		return main;
	}

	/**
	 * No idle follows the click, so the callers' assertions expect the check and the storing to
	 * happen within it.
	 */
	private static void submit(SFRWiFiMain main, String login, String password) {
		((EditText) main.findViewById(R.id.login_value)).setText(login);
		((EditText) main.findViewById(R.id.password_value)).setText(password);
		main.findViewById(R.id.valider_button).performClick();
	}

	@Test
	public void validCredentialsAreStored() throws Exception {
		final SFRWiFiMain main = openLogin();
		((CheckBox) main.findViewById(R.id.remember_me_checkbox)).setChecked(true);
		submit(main, "box@example.fr", "secret");

		final SFRWiFiApplication app = (SFRWiFiApplication) main.getApplication();
		assertEquals("box@example.fr", app.getAdslLogin());
		assertEquals("secret", app.getAdslPassword());
		// The login is kept in persistent prefs and the password in identified prefs; both read
		// back as entered.
		assertEquals("box@example.fr", Prefs.getPersistentString(app, "sfrwifi.user_login", ""));
		assertEquals("secret", Prefs.getIdentifiedString(app, "sfrwifi.user_password", ""));
		assertTrue(Prefs.getPersistentBoolean(app, "sfrwifi.remember_password"));
	}

	@Test
	public void anEmptyFieldOrAMobileNumberIsRefused() throws Exception {
		final SFRWiFiMain main = openLogin();
		submit(main, "box@example.fr", "");
		assertEquals(main.getString(R.string.error_identification_empty), toastText());
		// A refused submit leaves the stored login empty.
		assertEquals("", ((SFRWiFiApplication) main.getApplication()).getAdslLogin());

		// A login made only of digits is refused with a dialog, not a toast.
		submit(main, "0612345678", "secret");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(HubStarter.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				main.getString(R.string.login_error_invalid_format_phone_or_email)));
		assertEquals("", ((SFRWiFiApplication) main.getApplication()).getAdslLogin());
	}

	/**
	 * Reads the text from the theme's toast layout, so a toast built another way would fail here.
	 */
	private static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.welvelia.android.theme.R.id.sfrtheme_menu_toast_dialog_text)).getText().toString();
	}
}
