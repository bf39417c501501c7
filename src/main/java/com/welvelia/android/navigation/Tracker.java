package com.welvelia.android.navigation;

import android.content.Context;

import com.welvelia.android.tracking.session.SessionManager;

/**
 * Session tracker bound to the application context; one instance per application through
 * getTracker.
 */
public final class Tracker extends SessionManager {

	public Tracker(Context pContext) {
		super(pContext);
	}

}
