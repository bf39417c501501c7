/*
 * Stand-in for Google Play services (not served by Maven Central): the shrunk name the map page
 * calls, only the members it calls.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Result of a failed connection: its status code. The stand-in has no resolution to offer.
 */
public final class a_2 {

    private final int errorCode;

    public a_2(final int errorCode) {
        this.errorCode = errorCode;
    }

    /** Has a resolution. */
    public boolean a() {
        return false;
    }

    /** Starts the resolution: there is none here. */
    public void a(final Activity activity) throws IntentSender.SendIntentException {
    }

    /** The status code. */
    public int c() {
        return this.errorCode;
    }
}
