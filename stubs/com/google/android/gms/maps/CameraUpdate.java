/*
 * Stand-in for Google Play services maps (not served by Maven Central): only what the app uses.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move: the position to go to.
 */
public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(final CameraPosition position) {
        this.position = position;
    }
}
