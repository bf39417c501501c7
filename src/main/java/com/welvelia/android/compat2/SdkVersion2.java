/*
 * Returns the API level of the running platform, read from Build.VERSION.SDK_INT.
 */
package com.welvelia.android.compat2;

import android.os.Build;

final class SdkVersion2 {
    
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
