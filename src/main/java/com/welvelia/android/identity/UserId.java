package com.welvelia.android.identity;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Same scheme as DeviceId, based on the subscriber id, with its own static cache.
 */
public final class UserId extends PrefsStore {

    private static UserIdCache cache = new UserIdCache();

    /**
     * Returns the user identifier, loading it on first use.
     * 
     * @param context   current android context
     * @return          the user identifier
     * @throws IdentityException if the subscriber id differs from the stored value
     */
    public static synchronized String getUserId(final Context context) throws IdentityException {
        if (cache.userId == null) {
            loadUserIds(context);
        }
        return cache.userId;
    }

    /**
     * Loads the user identifiers into the cache, checking the subscriber id against the stored one.
     * 
     * @param context Context of the invoker.
     * @return the identifier cache
     * @throws IdentityException if the subscriber id differs from the stored value
     */
    private static synchronized UserIdCache loadUserIds(final Context context) throws IdentityException {
        if (cache.userId == null) {
            cache.userId = getEncrypted(context, "com.welvelia.android.prefs.persistent",
                    "User.ID", null);
        }
        if (cache.subscriberId == null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    cache.subscriberId = telephonyManager.getSubscriberId();
                } catch (SecurityException e) {
                    // Without the right to read it, the subscriber id counts as unavailable.
                }
            }
            final String subscriberId = cache.subscriberId;

            String storedId = getEncrypted(context, "com.welvelia.android.prefs.persistent",
                    "User.SID", null);

            // A different subscriber id clears the user identity in memory and in storage
            // before throwing.
            if (storedId != null && subscriberId != null && !storedId.equals(subscriberId)) {
                cache.userId = null;
                cache.subscriberId = null;
                cache.nid = null;
                cache.gid = null;
                cache.installationId = null;
                removeEncrypted(context, "com.welvelia.android.prefs.persistent",
                        "User.ID", "User.SID",
                        "User.NID", "User.GID");
                throw new IdentityException("value is spoofed");
            } else if (storedId == null && subscriberId != null) {
                putEncrypted(context, "com.welvelia.android.prefs.persistent",
                        "User.SID", subscriberId);
            }
            
            // When no live subscriber id is available, the stored one is used.
            cache.subscriberId = (((subscriberId == null) && (storedId != null)) ? storedId : subscriberId);
        }
        // nid and gid are never filled here, so the fallback chain goes from subscriber id to
        // installation id.
        if (cache.installationId == null) {
            cache.installationId = InstallationId.getInstallationId(context);
        }
        
        // Chosen only when no non-blank user id was stored; the result is persisted.
        if (cache.userId == null || cache.userId.trim().equalsIgnoreCase("")) {
            if (cache.subscriberId != null && !cache.subscriberId.trim().equalsIgnoreCase("")) { 
                cache.userId = cache.subscriberId;
            }else if(cache.nid != null && !cache.nid.trim().equalsIgnoreCase("")){
                cache.userId = cache.nid;
            }else if(cache.gid != null && !cache.gid.trim().equalsIgnoreCase("")){
                cache.userId = cache.gid;
            }else if(cache.installationId != null && !cache.installationId.trim().equalsIgnoreCase("")){
                cache.userId = cache.installationId;
            }else {
                cache.userId = "generic_error_user_id";
            }
            putEncrypted(context, "com.welvelia.android.prefs.persistent",
                    "User.ID", cache.userId);
        }
        return cache;
    }

    public final static class UserIdCache {
        String userId = null;
        String subscriberId = null;
        String nid = null;
        String gid = null;
        String installationId = null;
    }
}
