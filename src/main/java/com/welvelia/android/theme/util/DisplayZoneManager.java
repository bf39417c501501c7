package com.welvelia.android.theme.util;

import com.welvelia.android.navigation.Page;
import com.welvelia.android.theme.bezelswipe.listener.BezelSwipeListener;
import com.welvelia.android.util2.Constants;

import java.util.ArrayList;

/**
 * Notifier d'évenements de zones d'affichage.
 * La zone notifiée dépend de l'état d'ouverture du bezel swipe :
 * HUB lorsqu'il est ouvert, INNER sinon.
 * 
 * interface DisplayZoneListener à implémenter pour recevoir les notifications
 */
public final class DisplayZoneManager implements BezelSwipeListener {
    
    private static final String TAG = Constants.LOG_LEVEL == 0 ? "" : "DisplayZoneNotifier";
    
    protected ArrayList<DisplayZoneListener> listeners = new ArrayList<DisplayZoneListener>();
    protected boolean bezelOpen = false;
    protected boolean innerOnly = false;
    protected Page.PageLevel lastZone = null;

    
    /**
     * Listener des changements de zone d'affichage.
     *
     */
    public interface DisplayZoneListener {
        /**
         * Appelée lorsque la zone d'affichage notifiée change.
         * 
         * @param newZone
         */
        void onZoneChanged(Page.PageLevel newZone);
    }
    
   /**
    * Notification de changement de la position actuelle de l'écran
    * en paramètre, la nouvelle position
    * 
    * @param newZone
    */
    public void notifyZone(Page.PageLevel newZone) {
        // With innerOnly set, HUB always becomes INNER; otherwise the zone follows the bezel: open
        // gives HUB, closed gives INNER.
        Page.PageLevel computedZone = newZone;
        
        if (this.innerOnly) {
            if (newZone == Page.PageLevel.HUB) {
                computedZone = Page.PageLevel.INNER;
            }
        } else {
            if (computedZone == Page.PageLevel.INNER) {
                if (bezelOpen) {
                    computedZone = Page.PageLevel.HUB;
                }
            }
            if (computedZone == Page.PageLevel.HUB) {
                if (! bezelOpen) {
                    // inner page displayed while hub being closed
                    computedZone = Page.PageLevel.INNER;
                }
            }
        }
        
        // Listeners hear only actual changes; the first call always notifies, because lastZone
        // starts null.
        if (lastZone == null || computedZone != lastZone) {
            lastZone = computedZone;
            
            for (DisplayZoneListener listener : listeners) {
                listener.onZoneChanged(computedZone);
            }
        }
    }
    
    /**
     * Ajout d'un listener de notification de position d'écran.
     * 
     * @param newListener
     */
    public void addListener(DisplayZoneListener newListener) {
        // A listener already in the list is not added again, so it never gets duplicate calls.
        if (! listeners.contains(newListener)) {
            listeners.add(newListener);
        }
    }

    /**
     * Positionne l'état du bezel swipe.
     * @param open bezel swipe ouvert ou fermé
     * @param innerPg forcer la zone INNER au lieu de HUB
     */
    public void setBezelState(boolean open, boolean innerPg) {
        // Only state is stored here; listeners are not notified until the next notifyZone.
        this.bezelOpen = open;
        this.innerOnly = innerPg;
    }

    @Override
    public void onBezelClose() {
        bezelOpen = false;
        // A listener exception is swallowed so the bezel callback never fails, but listeners later
        // in the list then miss this change.
        try {
            notifyZone(Page.PageLevel.INNER);
        } catch (RuntimeException re) {
            // ignorer
        }
    }

    @Override
    public void onBezelOpen() {
        bezelOpen = true;
        try {
            notifyZone(Page.PageLevel.HUB);
        } catch (RuntimeException re) {
            // ignorer
        }
    }
}
