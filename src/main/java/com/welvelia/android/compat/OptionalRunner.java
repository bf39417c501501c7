package com.welvelia.android.compat;

import com.welvelia.android.compat.SdkVersion;

/**
 * This runner does a thing *only* if the platform of activated options
 * allows for it.
 */
public class OptionalRunner {
    /**
     * Run the optional task if it is enabled.
     */
    public static void runIfEnabled() {
        // OptionalTask is only touched inside this branch, so with the flag off run() is never
        // called.
        if (SdkVersion.optionalRunEnabled) {
            OptionalTask.run();
        }
    }
}
