package com.welvelia.android.sfrwifi;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;

import com.welvelia.android.tracking.session.storage.SessionHelper;
import com.welvelia.android.tracking.session.storage.SessionHelper.Session;
import com.welvelia.android.tracking.session.storage.SessionHelper.SessionElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ErrorDialogsTest {

	/**
	 * Only the latest dialog is checked, and it must still be showing.
	 */
	private static boolean dialogShows(String text) {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && HubStarter.showsText(dialog.getWindow().getDecorView(), text);
	}

	@Test
	public void errorCodesPickTheirMessage() throws Exception {
		final SFRWiFiMain main = HubStarter.startToHub(null).get();
		// Code -1 shows the service-unavailable message and ignores the message passed in.
		main.showError(-1, null, "ignoré");
		assertTrue(dialogShows(main.getString(R.string.error_service_indisponible)));
		// Code -2 shows the insert-SD-card message.
		main.showError(-2, null, null);
		assertTrue(dialogShows(main.getString(R.string.file_insert_sdcard)));

		// a page asked for with an error in its bundle shows the error instead of its view
		final Bundle error = new Bundle();
		// A bundle holding an error id makes loadView show the bundled message instead of the
		// "/widget" view.
		error.putInt("application.errorid.key", 3);
		error.putString("application.viewid.key", "/widget");
		error.putString("application.errormsg.key", "Service en maintenance");
		main.getScreenManager().loadView("/widget", error);
		assertTrue(dialogShows("Service en maintenance"));
	}

	@Test
	public void aCrashShowsTheUnrecoverableErrorDialogAndTracksItsSummary() throws Exception {
		final SFRWiFiMain main = HubStarter.startToHub(null).get();
		final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Starting the main activity installs CrashHandler as the default handler.
		assertTrue(handler instanceof SFRWiFiMain.CrashHandler);
		// Called on the test thread; the dialog appears later, so this polls for up to 5 seconds.
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("panne"));
		final long end = System.currentTimeMillis() + 5000;
		while (!dialogShows(main.getString(R.string.unrecoverable_error_nostat)) && System.currentTimeMillis() < end) {
			HubStarter.idle(20);
		}
		assertTrue(dialogShows(main.getString(R.string.unrecoverable_error_nostat)));

		((SFRWiFiApplication) main.getApplication()).getTracker().terminateSession();
		String summary = null;
		for (Session session : SessionHelper.loadSessions(main)) {
			for (SessionElement element : session.elements) {
				// The last matching element wins if there are several.
				if ("uncaught_exception".equals(element.key)) {
					summary = element.value;
				}
			}
		}
		// the summary is the shortened stack trace of the error
		assertTrue(summary, summary != null && summary.startsWith("java.lang.IllegalStateE: panne"));
	}
}
