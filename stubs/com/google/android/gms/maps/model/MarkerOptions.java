/*
 * Stand-in for Google Play services maps (not served by Maven Central): only the members the app
 * calls, under their shrunk names.
 */
package com.google.android.gms.maps.model;

/**
 * Position and icon of a marker to add; no icon means the default marker.
 */
public final class MarkerOptions {

    LatLng position;

    BitmapDescriptor icon;

    /** Position. */
    public MarkerOptions a(final LatLng position) {
        this.position = position;
        return this;
    }

    /** Icon. */
    public MarkerOptions a(final BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
