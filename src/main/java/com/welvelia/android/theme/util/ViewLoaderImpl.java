/*
 * Holds the navigation history as a stack of HistoryEntry and turns navigate calls into
 * ACTION_VIEW intents on baseUrl plus the view id. Each intent is first offered to the registered
 * IntentHandlers, which are held through SoftReferences. The first handler that accepts the intent
 * receives it; if none accepts, the application starts an activity. goBack pops the current and
 * previous entries, then navigates to the previous one again with the back flag, so navigate
 * pushes it once more. Zones are attached later through setHistoryZone, which lets resetHistory
 * drop every entry of one zone.
 */
package com.welvelia.android.theme.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.welvelia.android.navigation.BaseNavigationApplication;
import com.welvelia.android.navigation.Navigator;
import com.welvelia.android.navigation.Page;
import com.welvelia.android.util2.Constants;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public final class ViewLoaderImpl implements Navigator {

    private static final String TAG = Constants.LOG_LEVEL != 0 ? ViewLoaderImpl.class.getSimpleName() : "";

    /**
     * Prefix joined to each view id by plain string concatenation before the URI is parsed.
     */
    final String baseUrl;

    /**
     * The top entry is the current view; both navigate branches push and goBack pops.
     */
    protected Stack<HistoryEntry> history = new Stack<HistoryEntry>();

    // Intent management
    private BaseNavigationApplication application = null;

    /**
     * Soft references let a handler be collected without removeListener; removeListener also
     * prunes cleared references.
     */
    private ArrayList<SoftReference<IntentHandler>> listeners = new ArrayList<SoftReference<IntentHandler>>();

    public ViewLoaderImpl(final BaseNavigationApplication app, final String baseUrl) {
        super();
        this.application = app;
        this.baseUrl = baseUrl;
    }

    /**
     * Removes every entry tagged with the given zone; entries whose zone is still null are kept
     * unless null is passed.
     */
    public void resetHistory(final Page.PageLevel emptyZoneLevel) {
        if (Constants.LOG_LEVEL >= 5)
            Log.v(TAG, "resetHistory zone=" + emptyZoneLevel.name());
        synchronized (history) {
            final Iterator<HistoryEntry> it = history.iterator();
            while (it.hasNext()) {
                final HistoryEntry e = it.next();
                if (Constants.LOG_LEVEL >= 5)
                    Log.v(TAG, "resetHistory view=" + e.viewId + " keep=" + (e.zone != emptyZoneLevel));
                if (e.zone == emptyZoneLevel) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Ignores null and skips a handler already present by identity, so repeated onResume calls do
     * not register it twice.
     */
    public void addListener(final IntentHandler handler) {
        if (handler != null) {
            for (final SoftReference<IntentHandler> ref : listeners) {
                if (ref.get() == handler) {
                    return;
                }
            }
            listeners.add(new SoftReference<IntentHandler>(handler));
        }
    }

    @Override
    public void navigate(final String viewId, final Bundle data) {
        // Cancels only when the application has no active context and the bundle sets
        // loadViewFromBackground; a null bundle never cancels.
        if (!application.hasActiveContext() && data != null && data.getBoolean("loadViewFromBackground", false)) {
            // Do not start if not active
            if (Constants.LOG_LEVEL >= 2) Log.d(TAG, "loadView cancelled");
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(baseUrl + viewId));
        // Needed because the intent may be started from the application context, which has no task
        // of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An empty bundle is not attached, so the receiving side sees null extras.
        if (data != null && !data.isEmpty()) {
            intent.putExtras(data);
        }

        try {
            boolean activityStarted = false;
            // The first handler that accepts the intent receives it and pushes the one history
            // entry.
            for (final SoftReference<IntentHandler> listenerRef : listeners) {
                final IntentHandler listener = listenerRef.get();
                if (listener != null && listener.canHandle(intent)) {
                    if (Constants.LOG_LEVEL >= 3) Log.d(TAG, "loadView controller started");
                    activityStarted = true;
                    application.isEnabled();
                    // Pushed before handleIntent, so the entry exists by the time loadView calls
                    // setHistoryZone.
                    history.add(new HistoryEntry(viewId, data));
                    listener.handleIntent(intent);
                    break;
                }
            }
            if (!activityStarted) {
                // No registered handler: start an activity
                application.startActivity(intent);
                application.isEnabled();
                // If startActivity throws ActivityNotFoundException, this line is skipped and no
                // entry is pushed.
                history.add(new HistoryEntry(viewId, data));
            }
        } catch (final ActivityNotFoundException e) {
            if (Constants.LOG_LEVEL >= 2)
                Log.e(TAG, "loadView Cannot start the activity with intent " + intent);
        }
    }

    /**
     * Tags each entry that has this id and no zone yet; entries that already have a zone keep it.
     */
    public void setHistoryZone(final String viewId, final Page.PageLevel zone) {
        if (Constants.LOG_LEVEL >= 5)
            Log.v(TAG, "setHistoryZone view=" + viewId + " zone=" + zone.name());
        synchronized (history) {
            final Iterator<HistoryEntry> it = history.iterator();
            while (it.hasNext()) {
                final HistoryEntry e = it.next();
                if (e.viewId.equals(viewId) && e.zone == null) {
                    if (Constants.LOG_LEVEL >= 5)
                        Log.v(TAG, "setHistoryZone view=" + e.viewId + " found");
                    e.zone = zone;
                }
            }
        }
    }

    @Override
    public boolean removeIfTop(final String viewId) {
        if (Constants.LOG_LEVEL >= 3)
            Log.i(TAG, "popViewFromHistoryWithId viewid=" + viewId);
        if (viewId == null) {
            return false;
        }
        final Stack<HistoryEntry> currentStack = this.history;
        if (currentStack.isEmpty()) {
            return false;
        }
        if (viewId.equals(currentStack.peek().viewId)) {
            currentStack.pop();
            return true;
        } else {
            if (Constants.LOG_LEVEL >= 3)
                Log.i(TAG, "popViewFromHistoryWithId viewId=" + viewId + " last=" + currentStack.peek().viewId);
        }
        return false;
    }

    public void removeListener(final IntentHandler handler) {
        if (handler != null) {
            final Iterator<SoftReference<IntentHandler>> it = listeners.iterator();
            while (it.hasNext()) {
                final IntentHandler listener = it.next().get();
                if (listener == null || listener == handler) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public void navigateTo(final String viewId) {
        navigate(viewId, null);
    }

    /**
     * Example: [A, B, C] pops C and B, then navigate(B, data) pushes B again, giving [A, B]. With
     * a single entry [A], the stack ends empty and the method returns false. The flag is written
     * into the stored bundle itself when one exists. If navigate cancels (background flag with no
     * active context), the previous entry is not pushed back.
     */
    @Override
    public boolean goBack() {
        if (Constants.LOG_LEVEL >= 3)
            Log.i(TAG, "popViewFromHistory");

        final Stack<HistoryEntry> currentStack = this.history;
        if (currentStack.isEmpty()) {
            return false;
        }

        // Drop the current view, then reload the previous one
        currentStack.pop();

        if (!currentStack.isEmpty()) {
            final HistoryEntry prev = currentStack.pop();
            final Bundle data = prev.bundle != null ? prev.bundle : new Bundle();
            data.putBoolean("loading_view_back", true);

            navigate(prev.viewId, data);
            return true;
        }

        return false;
    }

    @Override
    public void clearHistory() {
        history.clear();
    }
    /**
     * History management
     */
    static final class HistoryEntry {
        /**
         * The zone stays null until loadView calls setHistoryZone for this id.
         */
        public final String viewId;

        public final Bundle bundle;

        public Page.PageLevel zone;

        /** Constructor */
        public HistoryEntry(final String viewId, final Bundle bundle) {
            this.viewId = viewId;
            this.bundle = bundle;
        }
    }

    /**
     * canHandle is asked first, and handleIntent is called only on the first listener that accepts
     * the intent.
     */
    public interface IntentHandler {
        void handleIntent(Intent intent);

        boolean canHandle(Intent intent);
    }

}
