/*
 * Stand-in for Google Play services maps (not served by Maven Central): only the members the app
 * calls.
 */
package com.google.android.gms.maps.model;

/**
 * A point on the map.
 */
public final class LatLng {

    public final double latitude;

    public final double longitude;

    /**
     * Coordinates are kept as given, unlike Google Play services, which clamps latitude and wraps
     * longitude.
     */
    public LatLng(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + this.latitude + "," + this.longitude + ")";
    }
}
