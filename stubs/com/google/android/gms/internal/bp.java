/*
 * Stand-in for Google Play services (not served by Maven Central): the shrunk name the plus client
 * calls, only the members it calls.
 */
package com.google.android.gms.internal;

import android.net.Uri;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;

/**
 * The plus client's delegate.
 */
public interface bp {

    void a(GooglePlayServicesClient.ConnectionCallbacks callbacks);

    void a(GooglePlayServicesClient.OnConnectionFailedListener listener);

    void a(PlusClient.FileCallback callback, Uri uri, int i);

    void a(PlusClient.DataCallback callback, String s);

    boolean f();

    boolean b(GooglePlayServicesClient.ConnectionCallbacks callbacks);

    boolean b(GooglePlayServicesClient.OnConnectionFailedListener listener);

    void c(GooglePlayServicesClient.ConnectionCallbacks callbacks);

    void c(GooglePlayServicesClient.OnConnectionFailedListener listener);
}
