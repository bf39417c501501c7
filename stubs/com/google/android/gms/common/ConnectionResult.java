/*
 * Stand-in for Google Play services (not served by Maven Central): only the members the app calls.
 */
package com.google.android.gms.common;

/**
 * Status codes answered by {@link GooglePlayServicesUtil#isGooglePlayServicesAvailable}.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
