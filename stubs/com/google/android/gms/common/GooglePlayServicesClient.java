/*
 * Stand-in for Google Play services (not served by Maven Central): only the members the app calls.
 */
package com.google.android.gms.common;

/**
 * A client of a Play service, with its connection callbacks (used by the plus client).
 */
public interface GooglePlayServicesClient {

    public static interface ConnectionCallbacks {
    }

    public static interface OnConnectionFailedListener {
    }
}
