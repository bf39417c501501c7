/*
 * Static helpers that send tracking calls to the Tracker of a BaseNavigationApplication. They do
 * nothing when the owner is null or another Application. Each helper casts the owner, fetches its
 * lazily created tracker and forwards exactly one call. Several methods are aliases that route to
 * another helper with the same or shifted arguments.
 */
package com.welvelia.android.navigation.tracking;

import android.app.Application;

import com.welvelia.android.util2.Constants;
import com.welvelia.android.navigation.BaseNavigationApplication;
import com.welvelia.android.alert.prefs.AlertEvents.ParticipateToastEvent;
import com.welvelia.android.tracking.session.SessionTrackerBase;

@SuppressWarnings("javadoc")
public class TrackingHelper extends Constants{

	public static void trackScreen(Application owner, ParticipateToastEvent participateToastEvent){

		if (owner!=null && owner instanceof BaseNavigationApplication) {
			
			SessionTrackerBase psdk = ((BaseNavigationApplication) owner).getTracker();
			
			if (psdk!=null) psdk.trackNpsAction(participateToastEvent);
		}
	}

	public static void logEvent(Application owner, String category, String action){

		if (owner!=null && owner instanceof BaseNavigationApplication) {
			
			SessionTrackerBase psdk = ((BaseNavigationApplication) owner).getTracker();
			
			if (psdk!=null) psdk.trackUserAction(category, action);
		}
	}

	public static void trackEventWithLabel(Application owner, String category, String action, String label){

		if (owner!=null && owner instanceof BaseNavigationApplication) {
			
			SessionTrackerBase psdk = ((BaseNavigationApplication) owner).getTracker();
			
			if (psdk!=null) psdk.addElement(category, action, label);
		}
	}

	/**
	 * The labelled form of logEvent is the same as trackEventWithLabel.
	 */
	public static void logEvent(Application owner, String category, String action, String label){
		trackEventWithLabel(owner, category, action, label);
	}

	/**
	 * The action becomes the category and the label becomes the action: trackAction(app, "share",
	 * "menu") ends as trackUserAction("share", "menu").
	 */
	public static void trackAction(Application owner, String action, String label){
		logEvent(owner, action, label);
	}

	public static void logView(Application owner, String category, String value){

		if (owner!=null && owner instanceof BaseNavigationApplication) {
			
			SessionTrackerBase psdk = ((BaseNavigationApplication) owner).getTracker();
			
			if (psdk!=null) psdk.trackView(category, value);
		}
	}

	/**
	 * Same as logView: the category and value reach trackView unchanged.
	 */
	public static void trackState(Application owner, String category, String value){
		logView(owner, category, value);
	}

	public static void trackError(Application owner, String category, String message){

		if (owner!=null && owner instanceof BaseNavigationApplication) {
			
			SessionTrackerBase psdk = ((BaseNavigationApplication) owner).getTracker();
			
			if (psdk!=null) psdk.trackError(category, message);
		}
	}
}
