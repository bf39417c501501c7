/*
 * Timer task that, when a timeout expires, finishes the target activity on its UI thread or stops
 * the target service. Other target types are only unregistered.
 */
package com.welvelia.android.appmanager.util;

import android.app.Activity;
import android.app.Service;

import java.util.TimerTask;

final class ActivityTimeoutTask
extends TimerTask
{
    private final Object target;
    
    
    ActivityTimeoutTask(final Object target) {
        this.target = target;
    }
    
    
    @Override
    public final void run() {
        // Cancels the expired timer and removes its entry under the map's lock.
        ActivityTimeoutManager.cancelTimeout(target);
        // Any failure while finishing or stopping is discarded.
        try {
            if (target instanceof Activity) {
                final Activity activity = (Activity) target;
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable()
                    {
                        public final void run() {
                            // Checked again because the activity may start finishing between
                            // posting and running on the UI thread.
                            if (!activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                    });
                }
            } else if (target instanceof Service) {
                ((Service) target).stopSelf();
            }
        } catch (final Throwable t) { }
    }
}
