/*
 * Stand-in for Google Play services maps (not served by Maven Central): the map under the shrunk
 * name the map page calls, only the members it calls. No map is drawn and no tile is fetched: the
 * camera and the markers are kept in memory.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.h;

import java.util.ArrayList;
import java.util.List;

/**
 * The map. A camera move is applied on the main looper, then the camera-change listener and the
 * move's callback are told. With my-location on, the platform's location fixes go to the
 * my-location listener.
 */
public final class c {

    /** Callback of a camera move. */
    public static interface a {

        /** Finished. */
        void a();

        /** Cancelled. */
        void b();
    }

    /** Camera-change listener. */
    public static interface b {

        void a(CameraPosition position);
    }

    /** Marker-click listener. */
    public static interface c_2 {

        boolean a(h marker);
    }

    /** My-location listener. */
    public static interface d {

        void a(Location location);
    }

    private final Context context;

    private final Handler handler;

    private final List<h> markers;

    private final UiSettings uiSettings;

    private CameraPosition camera;

    private int mapType;

    private b cameraListener;

    private c_2 markerListener;

    private d myLocationListener;

    private Runnable pendingMove;

    private a pendingCallback;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            if (c.this.myLocationListener != null) {
                c.this.myLocationListener.a(location);
            }
        }
    };

    public c(final Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.markers = new ArrayList<h>();
        this.uiSettings = new UiSettings();
        this.camera = new CameraPosition.a().a(new LatLng(0.0, 0.0)).a();
        this.mapType = 1;
    }

    /** Map type. */
    public void a(final int type) {
        this.mapType = type;
    }

    /** My-location on or off. */
    public void a(final boolean enabled) {
        final LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(this.locationListener);
        if (enabled) {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 0L, 0.0f, this.locationListener, Looper.getMainLooper());
            }
        }
    }

    /** Stops a pending camera move; its callback is told it was cancelled. */
    public void b() {
        if (this.pendingMove != null) {
            this.handler.removeCallbacks(this.pendingMove);
            this.pendingMove = null;
            if (this.pendingCallback != null) {
                this.pendingCallback.b();
            }
        }
    }

    /** Controls. */
    public UiSettings c() {
        return this.uiSettings;
    }

    /** Moves the camera; a move still pending is cancelled. */
    public void a(final CameraUpdate update, final a callback) {
        this.b();
        this.pendingCallback = callback;
        this.pendingMove = new Runnable() {
            @Override
            public void run() {
                c.this.pendingMove = null;
                c.this.camera = update.position;
                if (c.this.cameraListener != null) {
                    c.this.cameraListener.a(c.this.camera);
                }
                if (callback != null) {
                    callback.a();
                }
            }
        };
        this.handler.post(this.pendingMove);
    }

    public void a(final d listener) {
        this.myLocationListener = listener;
    }

    public void a(final c_2 listener) {
        this.markerListener = listener;
    }

    public void a(final b listener) {
        this.cameraListener = listener;
    }

    /** Adds a marker. */
    public h a(final MarkerOptions options) {
        final h marker = new h(this.markers, options);
        this.markers.add(marker);
        return marker;
    }
}
