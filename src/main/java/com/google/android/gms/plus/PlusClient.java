/*
 * A final client that keeps no state beyond the package-visible delegate field. Every method
 * passes its arguments unchanged to that field and returns its result. Registering, checking and
 * removing connection callbacks and failure listeners, and loading images and data, all take this
 * one-call path.
 */
package com.google.android.gms.plus;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.internal.bl;
import com.google.android.gms.internal.bp;

public final class PlusClient implements GooglePlayServicesClient {

    /**
     * Callback passed to loadData; it receives the connection result along with the loaded value.
     */
    public static interface DataCallback {

        //Metoda pre získanie dát na základe ConnectionResult a bl
        public abstract void onDataLoaded(ConnectionResult connectionresult, bl data);
    }

    /**
     * Callback passed to loadImage; it receives the connection result and a file descriptor for
     * the image.
     */
    public static interface FileCallback {

        public abstract void onImageLoaded(ConnectionResult result, ParcelFileDescriptor obj);
    }

    /**
     * The target of every call below; no method checks it for null, so it must be set before any
     * of them runs.
     */
    bp delegate;

    public final void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        //Metoda na pridanie callbackov pri pripojení na Plus (Google+)
        delegate.a(callbacks);
    }

    public final void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        //Metoda pre pridanie Google+ poslucháčov
        delegate.a(listener);
    }

    public final void loadImage(FileCallback callback, Uri uri, int i) {
        delegate.a(callback, uri, i);
    }

    public final void loadData(DataCallback callback, String s) {
        delegate.a(callback, s);
    }

    public final boolean isConnected() {
        return delegate.f();
    }

    public final boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) {
        return delegate.b(callbacks);
    }

    public final boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
        return delegate.b(listener);
    }

    public final void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        delegate.c(callbacks);
    }

    public final void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        delegate.c(listener);
    }
}
