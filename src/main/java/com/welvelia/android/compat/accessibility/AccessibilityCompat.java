/*
 * Passes accessibility calls to AccessibilityCompatImpl only when
 * SdkVersion.ACCESSIBILITY_SUPPORTED is true, so that class is reached only on platforms that
 * support accessibility.
 */
package com.welvelia.android.compat.accessibility;

import android.content.Context;
import android.view.View;

import com.welvelia.android.compat.SdkVersion;

public class AccessibilityCompat {

    public static void sendEvent(View view, int eventType) {
        if(SdkVersion.ACCESSIBILITY_SUPPORTED) {
            AccessibilityCompatImpl.sendEvent(view, eventType);
        }
    }
    
    public static void setDescription(View view, CharSequence description) {
        if(SdkVersion.ACCESSIBILITY_SUPPORTED) {
            AccessibilityCompatImpl.setDescription(view, description);
        }
    }
    
    public static boolean isEnabled(Context context) {
        // When accessibility is unsupported, returns false without touching the system service.
        return SdkVersion.ACCESSIBILITY_SUPPORTED ? AccessibilityCompatImpl.isEnabled(context) : false;
    }
}
