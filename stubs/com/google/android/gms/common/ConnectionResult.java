/*
 * Stand-in for Google Play services (not served by Maven Central): only the members the app calls.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Status codes answered by {@link GooglePlayServicesUtil#isGooglePlayServicesAvailable}, and the
 * result of a failed connection: its status code. The stand-in has no resolution to offer.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(final int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        // Always false in this stub, unlike Play services.
        return false;
    }

    /** Starts the resolution: there is none here. */
    public void startResolutionForResult(final Activity activity) throws IntentSender.SendIntentException {
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
