/*
 * Stand-in for Google Play services maps (not served by Maven Central): only the members the app
 * calls.
 */
package com.google.android.gms.maps.model;

/**
 * Position and icon of a marker to add; no icon means the default marker.
 */
public final class MarkerOptions {

    LatLng position;

    BitmapDescriptor icon;

    public MarkerOptions position(final LatLng position) {
        // Null is accepted here, unlike Google Play services, which throws
        // IllegalArgumentException.
        this.position = position;
        return this;
    }

    public MarkerOptions icon(final BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
