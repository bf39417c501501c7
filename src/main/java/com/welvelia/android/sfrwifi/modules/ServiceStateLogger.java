package com.welvelia.android.sfrwifi.modules;

import com.welvelia.android.navigation.tracking.TrackingHelper;
import com.welvelia.android.sfrwifi.SFRWiFiApplication;

/**
 * Tracking class for service state used to track any web service error
 *
 */
public final class ServiceStateLogger extends TrackingHelper {

    /**
     * track a service state
     */
    public static void logState(String label)
    {
        // The application instance can be null early in startup or in other processes; tracking is
        // then skipped rather than failing.
        if(SFRWiFiApplication.getInstance() != null)
        {
            trackEventWithLabel(SFRWiFiApplication.getInstance(), "service_state", label, "");
        }
    }

    /**
     * track a sfrwifi event with a label
     */
    public static void logEvent(String category, String action, String label)
    {
        if(SFRWiFiApplication.getInstance() != null)
        {
            trackEventWithLabel(SFRWiFiApplication.getInstance(), category, action, label);
        }
    }

    /**
     * track a sfrwifi service error
     * @param webservice name of the web service
     * @param errorCode a digital error code
     * @param errorName a general error message
     */
    public static void trackServiceError(String webservice,String errorCode,String errorName)
    {
        if( SFRWiFiApplication.getInstance() != null )
        {
            // The label joins code and name with an underscore, for example "404" and
            // "ERROR_HTTP_RESPONSE" give "404_ERROR_HTTP_RESPONSE".
            trackEventWithLabel(SFRWiFiApplication.getInstance(), webservice,"error",errorCode + "_" + errorName);
        }
    }

}
