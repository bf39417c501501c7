/*
 * Stand-in for Google Play services maps (not served by Maven Central): only the members the map
 * page calls.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on the map, kept in the map's marker list until removed.
 */
public final class Marker {

    private final List<Marker> markers;

    private final LatLng position;

    private final BitmapDescriptor icon;

    public Marker(final List<Marker> markers, final MarkerOptions options) {
        this.markers = markers;
        this.position = options.position;
        this.icon = options.icon;
    }

    /** Removes the marker from the map. */
    public void remove() {
        this.markers.remove(this);
    }

    public LatLng getPosition() {
        return this.position;
    }
}
