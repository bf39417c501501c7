/*
 * Stand-in for Google Play services maps (not served by Maven Central): only the members the app
 * calls, the fields under their shrunk names.
 */
package com.google.android.gms.maps.model;

/**
 * A point on the map.
 */
public final class LatLng {

    /** Latitude. */
    public final double b;

    /** Longitude. */
    public final double c_3;

    public LatLng(final double latitude, final double longitude) {
        this.b = latitude;
        this.c_3 = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + this.b + "," + this.c_3 + ")";
    }
}
