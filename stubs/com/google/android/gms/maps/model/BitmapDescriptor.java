/*
 * Stand-in for Google Play services maps (not served by Maven Central): only what the app uses.
 */
package com.google.android.gms.maps.model;

/**
 * A marker icon, made from a drawable resource.
 */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(final int resourceId) {
        this.resourceId = resourceId;
    }
}
