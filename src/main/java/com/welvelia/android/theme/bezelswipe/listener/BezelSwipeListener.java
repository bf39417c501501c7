package com.welvelia.android.theme.bezelswipe.listener;

/**
 * Told when the bezel opens, revealing the behind view, and when it closes over it again.
 */
public interface BezelSwipeListener {
    /**
     * Called when the above view is set to cover the behind view; the slide may still be running.
     */
    void onBezelClose();

    void onBezelOpen();
}
