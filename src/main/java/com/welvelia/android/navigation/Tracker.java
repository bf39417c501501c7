/*
 * Tracking session manager shared by the application. trackEvent records a labelled element, and
 * trackAction records a user action, both through inherited SessionManager calls.
 */
package com.welvelia.android.navigation;

import android.content.Context;

import com.welvelia.android.tracking.session.SessionManager;

public final class Tracker extends SessionManager {

	public Tracker(Context pContext) {
		super(pContext);
	}

	/**
	 * Adds an element of the given category, as TrackingHelper.trackEventWithLabel does.
	 */
	public final void trackEvent(String category, String action, String label) {
		addElement(category, action, label);
	}

	public final void trackAction(String action, String label) {
		trackUserAction(action, label);
	}

}
