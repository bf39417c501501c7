package com.welvelia.android.navigation.pages.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.welvelia.android.navigation.ActivityHost;
import com.welvelia.android.navigation.BaseNavigationApplication;
import com.welvelia.android.navigation.Page;
import com.welvelia.android.navigation.Tracker;
import com.welvelia.android.navigation.ViewProvider;

/**
 * The base class for the Pages.
 */
public abstract class BasePage implements Page {

	protected final ActivityHost host;
	public final Activity activity;
	public final BaseNavigationApplication app;
	
	/**
	 * The host activity's Application must be a BaseNavigationApplication or this cast throws.
	 */
	public BasePage(ActivityHost pHost) {
		this.host = pHost;
		this.activity = pHost.getActivity();
		this.app = (BaseNavigationApplication) activity.getApplication();
	}
	
	
	public ViewProvider currentView = null;
	
	/**
	 * Creates a View Provider to be set to current view and returns the corresponding 
	 * Android View.
	 * @param pPath The navigation path of the page.
	 * @param pBundle The bundle with parameters potentially used by the initialization of the View. 
	 * @return The view associated to the current page.
	 */
	@Override
	public final View createView(String pPath, Bundle pBundle) {
		boolean errorFound = false;
		int errorId = 0;
		// A non-zero error id in the bundle shows the error instead of building the view, but only
		// when the bundle's view id equals pPath.
		if (pBundle != null && (errorId=pBundle.getInt("application.errorid.key")) != 0) {
			// les autres params non spécifiques à l'erreur sont ignorés au profit du message d'erreur
			String pid = pBundle.getString("application.viewid.key");
			// pPath must not be null when an error id is present.
			if ((pPath.equals(pid))) {
				errorFound = true;
				String ecode = pBundle.getString("application.errorcode.key");
				String emsg = pBundle.getString("application.errormsg.key");
				
				host.showError(errorId, ecode, emsg);
			}
		}
		
		// On error currentView is kept, so the previously built view, if any, is returned.
		if (!errorFound) {
			currentView = createViewFor(pPath);
		}
		
		// no view may have been created -- and the caller must not crash
		View v;
		if (currentView != null) {
			v = currentView.getView();
		} else {
			v = null;
		}
		
		// May be null when createViewFor returns null and no earlier view exists.
		return v;
	}
	

	abstract public ViewProvider createViewFor(String pPath);
	

	@Override
	public void reset() {
		// Reset means releasing the page with a null path.
		release(null);
	}
	
	
	@Override
	public void onResume() {
	}
	
	@Override
	public void onPause() {
	}
	
	/**
	 * Returns the page level.
	 * The default implementation of this method returns <code>PageLevel.INNER</code>.
	 */
	@Override
	public PageLevel getLevel() {
		return PageLevel.INNER;
	}
	
	public final Tracker getTracker() {
		return app.getTracker();
	}
}
