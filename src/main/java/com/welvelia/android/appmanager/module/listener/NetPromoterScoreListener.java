/*
 * Delays the NPS request until a set time after the app manager started, then hands the position
 * to the subclass.
 */
package com.welvelia.android.appmanager.module.listener;

import com.welvelia.android.alert.prefs.AlertEvents.NpsPosition;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.applicationmanager.task.NpsCompatibilityModule;

import java.util.Timer;
import java.util.TimerTask;

public abstract class NetPromoterScoreListener
extends DefaultModuleListener
{
    private long timeoutMs = 2000l;
    
    private long remainingMs = 2000l;
    
    
    public NetPromoterScoreListener() {
        super();
        // The effective timeout is 5000 ms; the field initialiser value is replaced here.
        timeoutMs = 5000l;
    }
    
    
    public abstract void onNpsRequested(final NpsPosition position);
    
    
    @Override
    public final void onModuleEnd(final Module module) {
        final NpsCompatibilityModule npsModule = (NpsCompatibilityModule) module;
        // Without an NPS selection nothing is scheduled and onNpsRequested is never called.
        if (npsModule.hasNpsSelection()) {
            final Timer timer = new Timer("NetPromoterScoreModuleEventListener_" + System.currentTimeMillis());
            final long startTime = npsModule.getAppManager().getStartTime();
            final long currentTime = System.currentTimeMillis();
            final long elapsedTime = currentTime - startTime;
            // The delay is the timeout minus the time since start, floored at 1000 ms. Started
            // 1500 ms ago gives 3500 ms; started 4500 ms ago gives 500, which is raised to 1000.
            remainingMs = timeoutMs - elapsedTime;
            if (remainingMs <= 1000l) {
                remainingMs = 1000l;
            }
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                     // Runs on a timer thread, not the UI thread; the timer serves this task only.
                     timer.cancel();
                     onNpsRequested(npsModule.getNpsType());
                }
            }, remainingMs);
        }
    }
}
