/*
 * Finishes an activity or stops a service after a fixed idle period, unless the timeout is
 * cancelled or rescheduled first. Scheduling replaces any pending timer for the same target.
 */
package com.welvelia.android.appmanager.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Timer;

public final class ActivityTimeoutManager
{
    /**
     * Holds at most one timer per target. Every access is under the map's own lock.
     */
    static final HashMap<Object, Timer> timers = new HashMap<Object, Timer>();
    
    
    public static final void cancelTimeout(final Activity activity) {
        cancelTimer(activity);
    }
    
    
    public static final void cancelTimeout(final Object target) {
        cancelTimer(target);
    }
    
    
    public static final void scheduleTimeout(final Activity activity) {
        // A finishing activity gets no new timer, and any timer it already has is left in place.
        if (!activity.isFinishing()) {
            synchronized (timers) {
                cancelTimer(activity);
                final Timer timer = new Timer();
                timers.put(activity, timer);
                final ActivityTimeoutTask task = new ActivityTimeoutTask(activity);
                // 900000 ms is 15 minutes; the task removes this entry itself when it fires.
                timer.schedule(task, 900000L);
            }
        }
    }
    
    
    /**
     * For a target with no timer this does nothing. Reentrant locking lets scheduleTimeout call it
     * while already holding the map lock.
     */
    private static final void cancelTimer(final Object target) {
        synchronized (timers) {
            try {
                final Timer timer = timers.get(target);
                if (timer != null) {
                    timer.cancel();
                    timers.remove(target);
                }
            } catch (final Throwable t) { }
        }
    }
}
