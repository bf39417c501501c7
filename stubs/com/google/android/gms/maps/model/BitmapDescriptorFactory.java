/*
 * Stand-in for Google Play services maps (not served by Maven Central): only the members the map
 * page calls.
 */
package com.google.android.gms.maps.model;

/**
 * Makes marker icons.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** Icon from a drawable resource. */
    public static BitmapDescriptor fromResource(final int resourceId) {
        // Works before maps initialisation, unlike Google Play services, which throws.
        return new BitmapDescriptor(resourceId);
    }
}
