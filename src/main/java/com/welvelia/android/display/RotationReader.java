package com.welvelia.android.display;

import android.app.Activity;

/**
 * Non-gated screen rotation accessor.
 */
public class RotationReader {
    /**
     * Return the outcome of {@link android.view.Display#getRotation()}.
     * @param context A valid Activity, not null.
     */
    public static int getRotation(Activity context) {
        // Display.getRotation is only called when ScreenRotationHelper finds SDK level 8 or later.
        return context.getWindowManager().getDefaultDisplay().getRotation();
    }
}
