/*
 * Application base that counts live contexts to open and close tracking sessions, and hands every
 * navigation call to a Navigator. The Navigator is built lazily as a back-stack navigator over
 * getBaseUrl() unless setNavigator supplies another. onContextStart and onContextStop must be
 * called in pairs. The first start opens a session whose trigger is read from intent extras. The
 * stop that brings the count back to zero ends and dumps the sessions, then marks the activity's
 * intent so a later first start of it reports "resume". The back-stack navigator launches each
 * path as an ACTION_VIEW intent and records it in its history only after startActivity returns.
 */
package com.welvelia.android.navigation;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welvelia.android.h.initapp.InitAppManager;

import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

abstract public class BaseNavigationApplication extends Application implements Navigator {

	/**
	 * Always returns <code>true</code>.
	 */
	public static boolean isEnabled() {
		return true;
	}

	@SuppressWarnings("unused")
	abstract public void resetAllData(boolean enabled);

	@Deprecated
	private boolean initialized = false;

	////////////////////////////////////////////////////////////////////
	// Can be used to manage global errors
	////////////////////////////////////////////////////////////////////
	private InitAppManager errorHandler = null;

	private Tracker tracker = null;
	/**
	 * Number of contexts started but not yet stopped; the tracking session lives while it is above
	 * zero.
	 */
	private AtomicInteger activeCount = new AtomicInteger(0);

	// the next object can be replaced by the apps
	// the default is an object of the BackStackNavigator class
	protected Navigator navigator = null;
	
	/**
	 * Provides the base url prepended to the navigation paths.
	 */
	public abstract String getBaseUrl();
	
	public final void setNavigator(Navigator pNavigator) {
		this.navigator = pNavigator;
	}

	public final void setErrorHandler(InitAppManager pErrorHandler) {
		this.errorHandler = pErrorHandler;
	}
	
	/**
	 * Created on first call and reused afterwards, so it never returns null.
	 */
	public final Tracker getTracker() {
		if (tracker == null) {
			tracker = new Tracker(this);
		}
		
		return tracker;
	}
	
	public final boolean hasActiveContext() {
		return (activeCount.get() > 0);
	}
	
	public final void onContextStart(Context pContext) {
		pContext.getClass().getSimpleName();
		
		if (pContext instanceof Activity) { 
			
			Integer currentCount = Integer.valueOf(activeCount.getAndIncrement());
			// getAndIncrement returns the old value, so only the 0 to 1 step starts a session. The
			// first matching extra wins, in the order resume, alert, xref, skip; an intent
			// carrying both the resume and alert extras gives "resume".
			if (currentCount.intValue() == 0) { // there were no context active			
				
				String trigger = "manual";
				
				//special case where we need to detect in the resume the launch method src (intent params)
				
				if (((Activity) pContext).getIntent().getStringExtra("com.welvelia.android.applicationmanager.trigger.method.from_resume")!=null){
					trigger = "resume";
				}
				else if (((Activity) pContext).getIntent().getStringExtra("com.welvelia.android.applicationmanager.trigger.method.from_alert")!=null){
					trigger = "alerting";
				}
				else if (((Activity) pContext).getIntent().getStringExtra("com.welvelia.android.applicationmanager.trigger.method.from_xref")!=null){
					trigger = "crossref";
				}
				else if (((Activity) pContext).getIntent().getStringExtra("com.welvelia.android.applicationmanager.trigger.method.skip")!=null){
					trigger = "toskip";
				}
				
				getTracker().startSession(trigger);
			}			
		} else {
			// Contexts that are not activities have no intent to inspect, so their first start
			// always reports "manual".
			Integer currentCount = Integer.valueOf(activeCount.getAndIncrement());
			if (currentCount.intValue() == 0) { // there were no context active			
				String trigger = "manual";
			
				getTracker().startSession(trigger);
			}	
		}
	}
	
	public final void onContextStop(Context pContext) {
		pContext.getClass().getSimpleName();
		int cnt = activeCount.decrementAndGet();
		
		Integer currentCount = Integer.valueOf(cnt); 
		// Zero means the last started context has stopped, which closes the session. A negative
		// count comes from an extra stop; it is reset so the next start sees 0 and opens a session
		// again.
		if (currentCount.intValue() == 0) { // there are no more context active
			getTracker().terminateSession();
			
			getTracker().dumpSessions();			
			// The extra stays on this activity's intent, so if it is the next first start,
			// onContextStart picks the "resume" trigger.
			if (pContext instanceof Activity) {
				((Activity) pContext).getIntent().putExtra("com.welvelia.android.applicationmanager.trigger.method.from_resume", "yes");
			}
			
		} else if (currentCount.intValue() < 0) {
			activeCount.set(0); // this should never happen but if it does - let's re-initialize the count to allow things to flow
		}
	}
	
	/**
	 * Falls back to the back-stack navigator only when none was set before the first navigation
	 * call.
	 */
	private Navigator getNavigator() {
		if (navigator == null) {
			navigator = new BackStackNavigator(this, this.getBaseUrl());
		}
		return navigator;
	}
	
	@Override
	public final void navigate(String url, Bundle params) {
		getNavigator().navigate(url, params);
	}
	
	@Override
	public final boolean removeIfTop(String url) {
		return getNavigator().removeIfTop(url);
	}
	
	@Override
	public final void navigateTo(String pTargetViewId) {
		getNavigator().navigateTo(pTargetViewId);
	}
	
	@Override
	public final boolean goBack() {
		return getNavigator().goBack();
	}
	
	@Override
	public final void clearHistory() {
		getNavigator().clearHistory();
	}
	
	@SuppressWarnings("javadoc")
	private static final class BackStackNavigator implements Navigator {
		public BackStackNavigator(BaseNavigationApplication pApp, String pBaseUrl) {
			this.owner = pApp;
			this.baseUrl = pBaseUrl;
		}
		
		private BaseNavigationApplication owner = null;
		final String baseUrl;
		
		protected Stack<HistoryEntry> history = new Stack<HistoryEntry>();

		@Override
		public final void navigate(String pPath, Bundle pBundle) {
			// With no active context, a bundle asking for loadViewFromBackground drops the request
			// without launching or recording anything.
			if (!owner.hasActiveContext()) {				
				if (pBundle!=null) {
					boolean backgroundView = pBundle.getBoolean("loadViewFromBackground", false);
					
					if (backgroundView) {
						return;
					}
				}				
			}

			String target = baseUrl + pPath;
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(target));

			// Activities started from the Application context, not from an Activity, need a new
			// task.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// An empty bundle adds no extras, but the entry below still keeps it.
			if (pBundle!=null && !pBundle.isEmpty()) {
				it.putExtras(pBundle);
			}

			// If no activity handles the URI, the exception is swallowed and the history is left
			// as it was.
			try {
				owner.startActivity(it);
				
				BaseNavigationApplication.isEnabled();
				
				history.add(new HistoryEntry(pPath, pBundle));

			} catch (ActivityNotFoundException e) {
			}
		}
		
		@Override
		public final boolean removeIfTop(String pPath) {
			if (pPath == null) {
				return false;
			}
			else {
				Stack<HistoryEntry> h = history;
				if (h.isEmpty()) {
					return false;
				}
				else {
					// Only the top entry is compared, with equals on its view id.
					if (pPath.equals(h.peek().viewId)) {
						h.pop();
						return true;
					}
					else {
						return false;
					}
				}
			}
		}

		@Override
		public final void navigateTo(String pTargetViewId) {
			navigate(pTargetViewId, null);
		}

		@Override
		public final boolean goBack() {
			{
				Stack<HistoryEntry> h = history;
				// Pops the current page, then pops the previous one and navigates to it again,
				// which pushes it back. With history [A, B, C] this launches B and leaves [A, B].
				// With a single entry, that entry is removed and false is returned.
				if (!h.isEmpty()) {
					h.pop();
					if (!h.isEmpty()) {
						HistoryEntry e = h.pop();
						Bundle b = (e.bundle!=null) ? e.bundle : new Bundle();
						// Lets the reopened page tell a back navigation from a fresh one.
						b.putBoolean("loading_view_back", true);
						navigate(e.viewId, b);
						return true;
					}
				}
			}

			return false;
		}
		
		
		@Override
		public final void clearHistory() {
			history.clear();
		}
		
		/**
		 * Path and bundle exactly as they were passed to navigate, replayed by goBack.
		 */
		static final class HistoryEntry {
			public HistoryEntry(String viewId, Bundle bundle) {
				this.viewId = viewId;
				this.bundle = bundle;
			}
			
			public final String viewId;
			public final Bundle bundle;
		}
	}

}
