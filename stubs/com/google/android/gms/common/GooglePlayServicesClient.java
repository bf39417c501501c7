/*
 * Stand-in for Google Play services (not served by Maven Central): only the members the app calls.
 */
package com.google.android.gms.common;

/**
 * A client of a Play service, with its connection callbacks: {@link ConnectionCallbacks} is told of
 * connection and disconnection, {@link OnConnectionFailedListener} of a failed connection.
 */
public interface GooglePlayServicesClient {

    public static interface ConnectionCallbacks {

        void onConnected();

        void onDisconnected();
    }

    public static interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }
}
