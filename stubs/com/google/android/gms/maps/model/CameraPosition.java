/*
 * Stand-in for Google Play services maps (not served by Maven Central): only the members the app
 * calls.
 */
package com.google.android.gms.maps.model;

/**
 * Where the camera looks at: target, zoom, tilt and bearing.
 */
public final class CameraPosition {

    public final LatLng target;

    public final float zoom;

    public final float tilt;

    public final float bearing;

    /**
     * Tilt, bearing and a null target are taken as given, unlike Google Play services, which
     * checks target and tilt and wraps bearing.
     */
    CameraPosition(final LatLng target, final float zoom, final float tilt, final float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class Builder {

        private LatLng target;

        private float zoom;

        private float tilt;

        private float bearing;

        public Builder bearing(final float bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder zoom(final float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(final float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder target(final LatLng target) {
            this.target = target;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(this.target, this.zoom, this.tilt, this.bearing);
        }
    }
}
