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
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.b;

/**
 * Location client. Connecting tells the callbacks on the main looper: connected, or failed when
 * Play services are not available. The last location is the platform's newest last known one.
 */
public final class c {

    private final Context context;

    private final b.a connectionCallbacks;

    private final b.b_2 failedListener;

    public c(final Context context, final b.a connectionCallbacks, final b.b_2 failedListener) {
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
                    c.this.connectionCallbacks.a();
                } else {
                    c.this.failedListener.a(new ConnectionResult(status));
                }
            }
        });
    }

    /** Disconnects. */
    public void c() {
        this.connectionCallbacks.b();
    }
}
