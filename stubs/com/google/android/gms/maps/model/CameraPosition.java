/*
 * Stand-in for Google Play services maps (not served by Maven Central): only the members the app
 * calls, under their shrunk names.
 */
package com.google.android.gms.maps.model;

/**
 * Where the camera looks at: target {@link #b}, zoom, tilt and bearing.
 */
public final class CameraPosition {

    /** Target. */
    public final LatLng b;

    public final float zoom;

    public final float tilt;

    public final float bearing;

    CameraPosition(final LatLng target, final float zoom, final float tilt, final float bearing) {
        this.b = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    /**
     * Builder.
     */
    public static final class a {

        private LatLng target;

        private float zoom;

        private float tilt;

        private float bearing;

        /** Bearing. */
        public a c(final float bearing) {
            this.bearing = bearing;
            return this;
        }

        /** Zoom. */
        public a a(final float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Tilt. */
        public a b(final float tilt) {
            this.tilt = tilt;
            return this;
        }

        /** Target. */
        public a a(final LatLng target) {
            this.target = target;
            return this;
        }

        /** Builds the position. */
        public CameraPosition a() {
            return new CameraPosition(this.target, this.zoom, this.tilt, this.bearing);
        }
    }
}
