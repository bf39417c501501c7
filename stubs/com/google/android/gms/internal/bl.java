/*
 * Stand-in for Google Play services (not served by Maven Central): the shrunk name the plus client
 * uses, only as a type.
 */
package com.google.android.gms.internal;

/**
 * Data handed to a plus data callback.
 */
public final class bl {
}
