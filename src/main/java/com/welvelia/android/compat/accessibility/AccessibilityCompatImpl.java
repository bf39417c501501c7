/*
 * Calls the View and AccessibilityManager accessibility methods directly, with no version check;
 * AccessibilityCompat calls it only after its own check.
 */
package com.welvelia.android.compat.accessibility;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityCompatImpl {
    
    public static void sendEvent(View view, int eventType) {
        view.sendAccessibilityEvent(eventType);
    }
    
    public static void setDescription(View view, CharSequence description) {
        view.setContentDescription(description);
    }
    
    public static boolean isEnabled(Context context) {
        // Looks up the service again on every call instead of caching it.
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return accessibilityManager.isEnabled();
    }
}
