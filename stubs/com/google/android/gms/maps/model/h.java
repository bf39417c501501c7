/*
 * Stand-in for Google Play services maps (not served by Maven Central): the shrunk name the map
 * page calls, only the members it calls.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on the map, kept in the map's marker list until removed.
 */
public final class h {

    private final List<h> markers;

    private final LatLng position;

    private final BitmapDescriptor icon;

    public h(final List<h> markers, final MarkerOptions options) {
        this.markers = markers;
        this.position = options.position;
        this.icon = options.icon;
    }

    /** Removes the marker from the map. */
    public void a() {
        this.markers.remove(this);
    }

    /** Position. */
    public LatLng b() {
        return this.position;
    }
}
