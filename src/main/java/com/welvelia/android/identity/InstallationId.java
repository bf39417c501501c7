package com.welvelia.android.identity;

import android.content.Context;

import java.util.UUID;

/**
 * Get or create the identifier for this application.
 * 
 */
public final class InstallationId extends PrefsStore {

    private static String installationId = null;

    /**
     * Generated once per install as a random UUID and persisted. Later calls return the same value
     * until the persistent store is cleared.
     */
    public static synchronized String getInstallationId(Context context) {
        if (installationId == null) {
            installationId = getEncrypted(context, "com.welvelia.android.prefs.persistent",
                    "Installation.ID", null);
            if (installationId == null) {
                // Installation ID does not exist : create one and store it.
                installationId = UUID.randomUUID().toString();
                putEncrypted(context, "com.welvelia.android.prefs.persistent",
                        "Installation.ID", installationId);
            }
        }
        return installationId;
    }

}
