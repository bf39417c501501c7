/*
 * Exposes the external storage root path, read once when the class loads, and a helper returning
 * the empty string.
 */
package com.welvelia.android.util2;

import com.welvelia.android.compat.storage.StorageDirs;

import java.text.SimpleDateFormat;

public final class StoragePaths {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
    public static String basePath = StorageDirs.getExternalStorageRoot().getPath();

    public static String getEmptyString() {
        return "";
    }
}
