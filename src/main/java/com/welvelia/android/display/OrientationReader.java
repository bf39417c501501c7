package com.welvelia.android.display;

import android.app.Activity;

/**
 * Non-gated screen orientation accessor.
 */
public class OrientationReader {
    /**
     * Return the outcome of {@link android.view.Display#getOrientation()}.
     * @param context A valid Activity, not null.
     */
    public static int getOrientation(Activity context) {
        // This is the older Display call; ScreenRotationHelper only reaches it below SDK level 8.
        return context.getWindowManager().getDefaultDisplay().getOrientation();
    }
}
