/*
 * Stand-in for Google Play services maps (not served by Maven Central): the shrunk name the map
 * page calls, only the members it calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Makes camera moves.
 */
public final class b {

    private b() {
    }

    /** Move to a camera position. */
    public static CameraUpdate a(final CameraPosition position) {
        return new CameraUpdate(position);
    }
}
