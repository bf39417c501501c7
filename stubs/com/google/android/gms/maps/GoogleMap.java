/*
 * Stand-in for Google Play services maps (not served by Maven Central): the map, only the members
 * the map page calls. No map is drawn and no tile is fetched: the camera and the markers are kept
 * in memory.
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map. A camera move is applied on the main looper, then the camera-change listener and the
 * move's callback are told. With my-location on, the platform's location fixes go to the
 * my-location listener.
 */
public final class GoogleMap {

    /** Callback of a camera move. */
    public static interface CancelableCallback {

        void onFinish();

        void onCancel();
    }

    public static interface OnCameraChangeListener {

        void onCameraChange(CameraPosition position);
    }

    public static interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    public static interface OnMyLocationChangeListener {

        void onMyLocationChange(Location location);
    }

    private final Context context;

    private final Handler handler;

    private final List<Marker> markers;

    private final UiSettings uiSettings;

    private CameraPosition camera;

    private int mapType;

    private OnCameraChangeListener cameraListener;

    private OnMarkerClickListener markerListener;

    private OnMyLocationChangeListener myLocationListener;

    private Runnable pendingMove;

    private CancelableCallback pendingCallback;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            if (GoogleMap.this.myLocationListener != null) {
                GoogleMap.this.myLocationListener.onMyLocationChange(location);
            }
        }
    };

    public GoogleMap(final Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.markers = new ArrayList<Marker>();
        this.uiSettings = new UiSettings();
        this.camera = new CameraPosition.Builder().target(new LatLng(0.0, 0.0)).build();
        this.mapType = 1;
    }

    public void setMapType(final int type) {
        this.mapType = type;
    }

    public void setMyLocationEnabled(final boolean enabled) {
        // Fixes come straight from the platform providers; Play services feeds them through its
        // own location source.
        final LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(this.locationListener);
        if (enabled) {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 0L, 0.0f, this.locationListener, Looper.getMainLooper());
            }
        }
    }

    /** Stops a pending camera move; its callback is told it was cancelled. */
    public void stopAnimation() {
        if (this.pendingMove != null) {
            this.handler.removeCallbacks(this.pendingMove);
            this.pendingMove = null;
            if (this.pendingCallback != null) {
                this.pendingCallback.onCancel();
            }
        }
    }

    public UiSettings getUiSettings() {
        return this.uiSettings;
    }

    /** Moves the camera; a move still pending is cancelled. */
    public void animateCamera(final CameraUpdate update, final CancelableCallback callback) {
        // The camera jumps on the next main looper turn; Play services animates it over time.
        this.stopAnimation();
        this.pendingCallback = callback;
        this.pendingMove = new Runnable() {
            @Override
            public void run() {
                GoogleMap.this.pendingMove = null;
                GoogleMap.this.camera = update.position;
                if (GoogleMap.this.cameraListener != null) {
                    GoogleMap.this.cameraListener.onCameraChange(GoogleMap.this.camera);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        this.handler.post(this.pendingMove);
    }

    public void setOnMyLocationChangeListener(final OnMyLocationChangeListener listener) {
        this.myLocationListener = listener;
    }

    public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        this.markerListener = listener;
    }

    public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
        this.cameraListener = listener;
    }

    public Marker addMarker(final MarkerOptions options) {
        final Marker marker = new Marker(this.markers, options);
        this.markers.add(marker);
        return marker;
    }
}
