package com.welvelia.android.intent;

import android.content.Intent;

/**
 * Non-gated package setter.
 */
public class IntentPackageSetter {
    /**
     * Request that the delivery of the given Intent be limited to the given package name.
     * @param intent A valid Intent, not null.
     * @param packageName The complete package name to restrict the Intent to, not null.
     */
    public static void setPackage(Intent intent, String packageName) {
        // Kept in its own class so that a caller gated on the SDK level only loads
        // Intent.setPackage when the flag allows it.
        intent.setPackage(packageName);
    }
}
