package com.welvelia.android.compat;

/**
 * The task OptionalRunner runs when SdkVersion.optionalRunEnabled allows it. No option is
 * activated, so it has nothing to do.
 */
class OptionalTask {
    /**
     * Does nothing; a call has no effect on any platform.
     */
    static void run() {
    }
}
