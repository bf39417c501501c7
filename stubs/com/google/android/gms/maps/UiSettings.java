/*
 * Stand-in for Google Play services maps (not served by Maven Central): only the members the map
 * page calls.
 */
package com.google.android.gms.maps;

/**
 * The map's on-screen controls. The stand-in draws no map and no controls, so these settings
 * have nothing to change.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
