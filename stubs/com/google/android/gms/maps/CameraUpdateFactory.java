/*
 * Stand-in for Google Play services maps (not served by Maven Central): only the members the map
 * page calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Move to a camera position. */
    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(position);
    }
}
