package com.welvelia.android.alert.prefs;

/**
 * Groups the event and position enums used by the alert code.
 */
public final class AlertEvents
{
    public static enum AppInitEvent
    {
        INIT_APP_V2;
    }

    public static enum ParticipateToastEvent {
        // Participate toast could be timed out
        TIMEOUT_PARTICIPATE_TOAST,
        // Participate toast could be dismissed
        DISMISS_PARTICIPATE_TOAST,
        // NPS Screen could be dismissed
        DISMISS_NPS_SCREEN;
    }

    public static enum NpsPosition {
        NPS_X,
        NPS_Y;
    }

}
