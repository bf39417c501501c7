package com.welvelia.android.sfrwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvelia.android.tracking.session.storage.SessionHelper;
import com.welvelia.android.tracking.session.storage.SessionHelper.Session;
import com.welvelia.android.tracking.session.storage.SessionHelper.SessionElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NpsPageTest {

	/**
	 * The rating bar id comes from the theme's R, not the app's.
	 */
	private static final int NPS_RATING = com.welvelia.android.theme.R.id.nps_rating;

	@Test
	public void theSurveyToastOpensTheFormWhoseAnswerGoesToTheTracker() throws Exception {
		final SFRWiFiMain main = HubStarter.startToHub(null).get();
		// The survey is opened directly instead of waiting for the app to offer it.
		main.showSurveyDialog();
		HubStarter.idle(0);
		final Dialog toast = ShadowDialog.getLatestDialog();
		assertTrue(toast.isShowing());
		// Tapping the toast's action bar opens the form at /nps.
		toast.findViewById(com.welvelia.android.theme.R.id.sfrtheme_menu_participate_toast_actionbar).performClick();
		HubStarter.idle(0);
		assertEquals("/nps", main.getScreenManager().getCurrentPath());
		assertEquals("Votre avis", String.valueOf(main.getActionBar().getTitle()));

		((SeekBar) main.findViewById(NPS_RATING)).setProgress(80);
		((EditText) main.findViewById(com.welvelia.android.theme.R.id.nps_comment)).setText("Bien");
		main.findViewById(com.welvelia.android.theme.R.id.nps_submit).performClick();
		HubStarter.idle(0);
		assertEquals("/hub", main.getScreenManager().getCurrentPath());
		assertEquals(main.getString(com.welvelia.android.theme.R.string.nps_sent),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(
						com.welvelia.android.theme.R.id.sfrtheme_menu_toast_dialog_text)).getText().toString());

		((SFRWiFiApplication) main.getApplication()).getTracker().terminateSession();
		boolean answered = false;
		for (Session session : SessionHelper.loadSessions(main)) {
			for (SessionElement element : session.elements) {
				// A match in any stored session is enough. The type only has to start with "nps:",
				// while key and value must match exactly.
				answered |= element.type.startsWith("nps:") && "8".equals(element.key) && "Bien".equals(element.value);
			}
		}
		assertTrue(answered);
	}

	@Test
	public void theRatingDialogOffersTheStore() throws Exception {
		final SFRWiFiMain main = HubStarter.startToHub(null).get();
		main.showRatingDialog();
		HubStarter.idle(0);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(HubStarter.showsText(dialog.getWindow().getDecorView(), main.getString(R.string.nps_description)));
		HubStarter.findText(dialog.getWindow().getDecorView(), main.getString(R.string.nps_store_btn)).performClick();
		// The click must both close the dialog and start a VIEW intent.
		assertFalse(dialog.isShowing());
		final Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The expected URI is the resource formatted with this package name.
		assertEquals(main.getString(R.string.nps_store_details_uri, main.getPackageName()), store.getDataString());
	}
}
