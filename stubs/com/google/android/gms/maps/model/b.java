/*
 * Stand-in for Google Play services maps (not served by Maven Central): the shrunk name the map
 * page calls, only the members it calls.
 */
package com.google.android.gms.maps.model;

/**
 * Makes marker icons.
 */
public final class b {

    private b() {
    }

    /** Icon from a drawable resource. */
    public static BitmapDescriptor a(final int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
