/*
 * Stand-in for Google Play services (not served by Maven Central): only the members the app calls.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Play services availability. The stand-in answers SUCCESS unless another status was set, so a
 * run or a test can take the path of a device without Play services.
 */
public final class GooglePlayServicesUtil {

    private static int status = ConnectionResult.SUCCESS;

    private GooglePlayServicesUtil() {
    }

    public static void setStatus(final int newStatus) {
        status = newStatus;
    }

    public static int isGooglePlayServicesAvailable(final Context context) {
        // Returns the set status, not the device's, unlike Play services.
        return status;
    }

    /** The licence text of Play services: the stand-in has none. */
    public static String getOpenSourceSoftwareLicenseInfo(final Context context) {
        return null;
    }

    public static String getErrorString(final int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING:
                return "SERVICE_MISSING";
            default:
                return "UNKNOWN_ERROR_CODE";
        }
    }
}
