/*
 * Stand-in for Google Play services (not served by Maven Central): only what the app uses.
 */
package com.google.android.gms.common.data;

/**
 * Data that can be frozen into a stable copy (a marker type for the plus callbacks).
 */
public interface Freezable<T> {
}
