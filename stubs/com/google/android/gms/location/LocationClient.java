/*
 * Stand-in for Google Play services location (not served by Maven Central): the location client,
 * only the members the map page calls.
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
public final class LocationClient {

    private final Context context;

    private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;

    private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

    public LocationClient(final Context context, final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
            final GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
    }

    /** Last known location, null when there is none. */
    public Location getLastLocation() {
        // Newest fix among enabled platform providers, unlike Play services, which uses its fused
        // provider.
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

    public void connect() {
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);
        // Answered on the main looper without binding any service.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (status == ConnectionResult.SUCCESS) {
                    LocationClient.this.connectionCallbacks.onConnected();
                } else {
                    LocationClient.this.failedListener.onConnectionFailed(new ConnectionResult(status));
                }
            }
        });
    }

    public void disconnect() {
        this.connectionCallbacks.onDisconnected();
    }
}
