package com.welvelia.android.intent;

import android.content.Intent;

import com.welvelia.android.compat.SdkVersion;

/**
 * Gated package setter.
 */
public class GatedIntentPackageSetter {
    /**
     * Set the package name to which delivery of the given intent will be limited,
     * if the platform is compatible.
     * @param intent A valid Intent, not null.
     * @param packageName The complete package name to restrict the Intent to, not null.
     */
    public static void setPackageIfEnabled(Intent intent, String packageName) {
        // The flag is read once per call, and when it is false the intent is left unchanged and
        // delivery is not restricted.
        if (SdkVersion.intentPackageEnabled) {
            IntentPackageSetter.setPackage(intent, packageName);
        }
    }
}
