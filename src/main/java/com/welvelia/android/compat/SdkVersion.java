package com.welvelia.android.compat;

import android.os.Build;

/**
 * The platform SDK level, under each name its callers use, and the features gated on it.
 */
public final class SdkVersion {
    
    /**
     * All five getters return the same Build.VERSION.SDK_INT, read on each call; only the name
     * differs. The flags below are computed once, when the class loads.
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static int get() {
        return Build.VERSION.SDK_INT;
    }

    public static int getVersion() {
        return Build.VERSION.SDK_INT;
    }

    // SharedPreferences.Editor.apply() exists from API 9.
    public static final boolean supportsApply = Build.VERSION.SDK_INT >= 9;

    // View.sendAccessibilityEvent, setContentDescription and AccessibilityManager exist from API 4.
    public static final boolean ACCESSIBILITY_SUPPORTED = Build.VERSION.SDK_INT >= 4;

    // Intent.setPackage exists from API 4.
    public static final boolean intentPackageEnabled = Build.VERSION.SDK_INT >= 4;

    // No optional option is activated on any platform.
    public static final boolean optionalRunEnabled = false;
}
