/*
 * Declares the tracking operations a session tracker implements, from views, user actions and
 * errors to NPS answers and actions, plus a generic addElement taking a type, key and value.
 */
package com.welvelia.android.tracking.session;

import android.content.Context;

import com.welvelia.android.alert.prefs.AlertEvents;

public abstract class SessionTrackerBase {

	// Attributes
	/**
	 * Application context.
	 */
	protected static Context context;

	/**
	 * Application init event.
	 */
	protected static AlertEvents.AppInitEvent initType;

	// Constructor
	/**
	 * Constructor.
	 * 
	 * @param context
	 *            application context to use
	 * @param initType
	 *            type of application init
	 */
	protected SessionTrackerBase(final Context context, final AlertEvents.AppInitEvent initType) {
		// Both fields are static, so each construction overwrites them for every instance and for
		// static callers such as dumpSessions.
		SessionTrackerBase.context = context;
		SessionTrackerBase.initType = initType;
	}

	public abstract void trackView(String key, String value);

	public abstract void trackUserAction(String action, String userInput);

	public abstract void trackError(String key, String value);

	public abstract void trackNpsAnswer(int answer, String reason);

	public abstract void trackNpsAction(AlertEvents.ParticipateToastEvent action);

	public abstract void addElement(final String type, final String key, final String value);

}
