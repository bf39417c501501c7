package com.welvelia.android.display;

import android.app.Activity;

import com.welvelia.android.compat.SdkVersion;

/**
 * Screen rotation accessor choosing the API that matches the platform level.
 */
public class ScreenRotationHelper {
    public static final int sdkLevel = SdkVersion.getSdkInt();
    /**
     * Computed once at class load, so every call to getScreenRotation takes the same branch for
     * the life of the process.
     */
    public static final boolean isApi8OrLater = sdkLevel >= 8;

    /**
     * Return the rotation of the activity's display.
     * @param context A valid Activity, not null.
     * @return The current relative screen rotation.
     */
    public static int getScreenRotation(Activity context) {
        // Each reader sits in its own class, so the branch not taken keeps the API that this
        // platform level may lack out of reach.
        if (isApi8OrLater)
            return RotationReader.getRotation(context);
        else
            return OrientationReader.getOrientation(context);
    }
}
