/*
 * Works out, once per process, a landscape rotation value from the display's shape and current
 * rotation, and separately reports whether the display is at least as tall as it is wide.
 */
package com.welvelia.android.util2;

import android.app.Activity;
import android.view.Display;
import android.view.Surface;

import com.welvelia.android.display.ScreenRotationHelper;

public final class ScreenOrientation {
    protected static int cachedOrientation;

    static {
        cachedOrientation = 0;
    }

    public static int getScreenOrientation(Activity activity) {
        // Zero marks the cache as empty; the computed result is always ROTATION_90 or
        // ROTATION_270, both nonzero, so the first answer is returned on every later call.
        if (cachedOrientation != 0) {
            return cachedOrientation;
        }
        boolean isPortraitDisplay;
        Display display = activity.getWindowManager().getDefaultDisplay();
        if (display.getHeight() >= display.getWidth()) {
            isPortraitDisplay = true;
        } else {
            isPortraitDisplay = false;
        }
        int rotation = ScreenRotationHelper.getScreenRotation(activity);
        boolean isBasicScreenOrientation;
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            isBasicScreenOrientation = true;
        } else {
            isBasicScreenOrientation = false;
        }
        // A portrait display at rotation 0 or 180, or a landscape one at 90 or 270, gives
        // ROTATION_90; the other two combinations give ROTATION_270, for example rotation 90 on a
        // portrait display.
        if (isBasicScreenOrientation) {
            if (!isPortraitDisplay) {
                cachedOrientation = Surface.ROTATION_270;
            } else {
                cachedOrientation = Surface.ROTATION_90;
            }
        } else if (isPortraitDisplay) {
            cachedOrientation = Surface.ROTATION_270;
        } else {
            cachedOrientation = Surface.ROTATION_90;
        }
        return cachedOrientation;
    }

    public static boolean isPortrait(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        if (display.getHeight() >= display.getWidth()) {
            return true;
        }
        return false;
    }
}
