/*
 * Stand-in for Google Play services location (not served by Maven Central): the location client
 * under the shrunk name the map page calls, only the members it calls.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Location client. Connecting tells the callbacks on the main looper: connected, or failed when
 * Play services are not available. The last location is the platform's newest last known one.
 */
public final class c {

    private final Context context;

    private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;

    private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

    public c(final Context context, final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks, final GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
    }

    /** Last known location, null when there is none. */
    public Location a() {
        final LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : locationManager.getProviders(true)) {
            final Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    /** Connects. */
    public void b() {
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (status == ConnectionResult.SUCCESS) {
                    c.this.connectionCallbacks.onConnected();
                } else {
                    c.this.failedListener.onConnectionFailed(new ConnectionResult(status));
                }
            }
        });
    }

    /** Disconnects. */
    public void c() {
        this.connectionCallbacks.onDisconnected();
    }
}
