package com.welvelia.android.sfrwifi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvelia.android.navigation.Page;
import com.welvelia.android.navigation.pages.base.BasePage;
import com.welvelia.android.sfrwifi.map.HubController;
import com.welvelia.android.sfrwifi.service.SFRWiFiService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

/**
 * Test support: starts SFRWiFiMain and runs the main looper and the start-up chain until the hub
 * shows; finds pages and texts on screen.
 */
public final class HubStarter {

	private HubStarter() {
	}

	/**
	 * Builds and resumes the activity, then runs the looper in 20 ms steps for at most 20 s,
	 * because parts of the start-up chain run off the main thread. The assertion fails the test if
	 * the hub never shows.
	 */
	static ActivityController<SFRWiFiMain> startToHub(Intent intent) throws InterruptedException {
		final ActivityController<SFRWiFiMain> controller = Robolectric.buildActivity(SFRWiFiMain.class, intent).setup();
		final long end = System.currentTimeMillis() + 20000;
		while (!hubShown(controller.get()) && System.currentTimeMillis() < end) {
			idle(20);
		}
		assertTrue("the hub is shown", hubShown(controller.get()));
		return controller;
	}

	/**
	 * Clears what SFRWiFiService keeps in statics across tests: the WifiManager of the first
	 * context it met, the blacklist and the listeners, such as the hub panels of earlier activities.
	 */
	public static void resetService() {
		ReflectionHelpers.setStaticField(SFRWiFiService.class, "wifiManager", null);
		((Set<?>) ReflectionHelpers.getStaticField(SFRWiFiService.class, "blacklistedBssids")).clear();
		((Set<?>) ReflectionHelpers.getStaticField(SFRWiFiService.class, "listeners")).clear();
	}

	/** Runs the main looper, leaving the background threads a few milliseconds between runs. */
	static void idle(int millis) throws InterruptedException {
		// The looper is idled both before and after the sleep. The first idle runs what is already
		// queued, and the second runs what background threads posted during the sleep.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean hubShown(SFRWiFiMain main) {
		// The screen manager stays null until the start-up chain builds it, so an early poll reads
		// as not shown.
		if (main.getScreenManager() == null) {
			return false;
		}
		final Page hub = main.getScreenManager().getController(Page.PageLevel.HUB);
		// Another page at the hub level, or a hub with no view yet, counts as not shown.
		return hub instanceof HubController && shown(hub);
	}

	/** The page built a view that is on screen. */
	static boolean shown(Page page) {
		final BasePage base = (BasePage) page;
		return base.currentView != null && base.currentView.getView() != null && base.currentView.getView().isShown();
	}

	/** The view, or a view it holds, shows the given text. */
	static boolean showsText(View view, String text) {
		return findText(view, text) != null;
	}

	/** The shown view that shows the given text, or null. */
	public static View findText(View view, String text) {
		// A hidden view hides its whole subtree, so the search stops here. The match is on the
		// exact full text, depth first, and the first hit wins.
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				final View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
