/*
 * Hosts the feedback form as an outer page under the view id "/nps": it builds or reuses an
 * NpsFormView, becomes its listener, and turns both cancel and submit into a step back. Submitting
 * records the answer with the session tracker and marks the page so that release does not also
 * report a dismissal.
 */
package com.welvelia.android.theme.nps;

import android.widget.Toast;

import com.welvelia.android.navigation.ActivityHost;
import com.welvelia.android.navigation.BaseNavigationApplication;
import com.welvelia.android.navigation.Page;
import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.navigation.pages.base.BasePage;
import com.welvelia.android.navigation.tracking.TrackingHelper;
import com.welvelia.android.theme.ThemeResources;
import com.welvelia.android.theme.widget.SFRToast;
import com.welvelia.android.alert.prefs.AlertEvents;
import com.welvelia.android.tracking.session.SessionTrackerBase;

public final class NpsScreen extends BasePage implements Page,
        NpsFormView.Listener {

	private static final String TAG = "";

	private boolean feedbackSent = false;

	public NpsScreen(ActivityHost activity) {
		super(activity);
	}

	@Override
	public final String[] getViewIds() {
		return new String[] { "/nps" };
	}

	@Override
	public final PageLevel getLevel() {
		return PageLevel.OUTER;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.welvelia.android.theme.nps.NpsFormView.Listener#onCancel()
	 */
	public final void onCancel() {
		app.goBack();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.welvelia.android.theme.nps.NpsFormView.Listener#onSubmit(int,
	 *      java.lang.String)
	 */
	public final void onSubmit(int rating, String comment) {
		// Tracking happens only when the application is a BaseNavigationApplication with a
		// tracker; navigation and the confirmation toast follow either way.
		if (app != null && app instanceof BaseNavigationApplication) {
			SessionTrackerBase t = app.getTracker();
			if (t != null) {
				t.trackNpsAnswer(rating, comment);
			}
		}
		// Set before goBack so that a release reached during that navigation skips the dismissal
		// event; it is never reset for this page instance.
		feedbackSent = true;
		app.goBack();
		SFRToast toast = SFRToast.createToast(app, ThemeResources.String.nps_sent, Toast.LENGTH_LONG);
		toast.show();
		return;
	}

	@Override
	public final void release(String viewId) {
		// Runs when the page is released after a form was built: tracks a dismissal unless
		// feedback was sent, then drops the form so the next createViewFor builds a fresh one.
		if (currentView != null) {
			if (!feedbackSent) {
				TrackingHelper.trackScreen(app,
						AlertEvents.ParticipateToastEvent.DISMISS_NPS_SCREEN);
			}
			((NpsFormView) currentView).releaseListeners();
			currentView = null;
		}
	}

	@Override
	public final ViewProvider createViewFor(String viewId) {
		activity.setTitle(ThemeResources.String.nps_title);
		NpsFormView form;
		// A form kept in currentView is reused with its listener already set; otherwise a new form
		// is created with this page as its listener.
		if (currentView != null) {
			form = (NpsFormView) currentView;
		} else {
			form = new NpsFormView(activity);
			form.setListener(this);
		}
		return form;
	}

}
