/*
 * Stand-in for Google Play services (not served by Maven Central): the shrunk names the map page
 * calls, only the members it calls.
 */
package com.google.android.gms.common;

/**
 * Client connection callbacks: {@link a} is told of connection and disconnection, {@link b_2} of a
 * failed connection.
 */
public interface b {

    public static interface a {

        /** Connected. */
        void a();

        /** Disconnected. */
        void b();
    }

    public static interface b_2 {

        /** The connection failed. */
        void a(ConnectionResult result);
    }
}
