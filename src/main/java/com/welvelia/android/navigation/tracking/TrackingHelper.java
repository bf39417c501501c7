package com.welvelia.android.navigation.tracking;

import android.app.Application;

import com.welvelia.android.appmanager.ManagerOptions;
import com.welvelia.android.navigation.BaseNavigationApplication;
import com.welvelia.android.alert.prefs.ParticipateToastEvent;
import com.welvelia.android.tracking.session.EventTracker;

@SuppressWarnings("javadoc")
public class TrackingHelper extends ManagerOptions{

	public static void trackScreen(Application owner, ParticipateToastEvent participateToastEvent){

		if (owner!=null && owner instanceof BaseNavigationApplication) {
			
			// getTracker creates the tracker on demand, so it is non-null here.
			EventTracker psdk = ((BaseNavigationApplication) owner).getTracker();
			
			if (psdk!=null) psdk.trackNpsAction(participateToastEvent);
		}
	}

	public static void trackEvent(Application owner, String category, String action){

		if (owner!=null && owner instanceof BaseNavigationApplication) {
			
			EventTracker psdk = ((BaseNavigationApplication) owner).getTracker();
			
			if (psdk!=null) psdk.trackUserAction(category, action);
		}
	}

	public static void trackEventWithLabel(Application owner, String category, String action, String label){

		if (owner!=null && owner instanceof BaseNavigationApplication) {
			
			EventTracker psdk = ((BaseNavigationApplication) owner).getTracker();
			
			// Forwarded through addElement with the label.
			if (psdk!=null) psdk.addElement(category, action, label);
		}
	}

	public static void trackValue(Application owner, String category, String value){

		if (owner!=null && owner instanceof BaseNavigationApplication) {
			
			EventTracker psdk = ((BaseNavigationApplication) owner).getTracker();
			
			// Category and value are forwarded through trackView.
			if (psdk!=null) psdk.trackView(category, value);
		}
	}

	public static void trackTiming(Application owner, String category, String time){

		if (owner!=null && owner instanceof BaseNavigationApplication) {
			
			EventTracker psdk = ((BaseNavigationApplication) owner).getTracker();
			
			// The time value is forwarded through trackError.
			if (psdk!=null) psdk.trackError(category, time);
		}
	}
}
