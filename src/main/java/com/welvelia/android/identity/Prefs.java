/*
 * Typed wrapper over PrefsStore's encrypted string storage. Each value is stored as a string in
 * one of two SharedPreferences files, a regular one and a persistent one, and parsed back to its
 * type on read. The identified-string pair binds a persistent value to the current device and user
 * identifiers by storing them under key_dId and key_sId. A read returns the value only while both
 * stored identifiers still match the current ones, ignoring case. Clearing can target either file.
 */
package com.welvelia.android.identity;

import android.content.Context;

/**
 * Application level consumer defined preference store.
 * 
 */
public final class Prefs extends PrefsStore {
    
    /**
     * Reads from the regular store; a stored value that fails to decrypt comes back as null, not
     * defValue.
     */
    public static final String getString(Context context, String key, String defValue) {
        return getEncrypted(context, "com.welvelia.android.prefs", key, defValue);
    }
    
    /**
     * The default is turned into a string and parsed back, so a missing key returns defValue; a
     * stored value other than "true" in any case gives false.
     */
    public static final boolean getBoolean(Context context, String key, boolean defValue) {
        return Boolean.parseBoolean(getEncrypted(context, "com.welvelia.android.prefs", key,
                Boolean.toString(defValue)));
    }
    
    /**
     * A stored string that is not a decimal int makes parseInt throw NumberFormatException; a
     * value that fails to decrypt comes back null, which throws too.
     */
    public static final int getInt(Context context, String key, int defValue) {
        return Integer.parseInt(getEncrypted(context, "com.welvelia.android.prefs", key,
                Integer.toString(defValue)));
    }
    
    /**
     * A missing key reads as 0; there is no caller default.
     */
    public static final long getLong(Context context, String key) {
        return Long.parseLong(getEncrypted(context, "com.welvelia.android.prefs", key,
                Long.toString(0l)));
    }

    public static final String getPersistentString(Context context, String key, String defValue) {
        return getEncrypted(context, "com.welvelia.android.prefs.persistent", key, defValue);
    }
    
    /**
     * A missing key reads as false.
     */
    public static final boolean getPersistentBoolean(Context context, String key) {
        return Boolean.parseBoolean(getEncrypted(context, "com.welvelia.android.prefs.persistent", key,
                Boolean.toString(false)));
    }
    
    public static final void putString(Context context, String key, String value) {
        putEncrypted(context, "com.welvelia.android.prefs", key, value);
    }
    
    public static final void putBoolean(Context context, String key, boolean value) {
        putEncrypted(context, "com.welvelia.android.prefs", key, Boolean.toString(value));
    }
    
    public static final void putInt(Context context, String key, int value) {
        putEncrypted(context, "com.welvelia.android.prefs", key, Integer.toString(value));
    }
    
    public static final void putLong(Context context, String key, long value) {
        putEncrypted(context, "com.welvelia.android.prefs", key, Long.toString(value));
    }
    
    public static final void putPersistentString(Context context, String key, String value) {
        putEncrypted(context, "com.welvelia.android.prefs.persistent", key, value);
    }
    
    public static final void putPersistentBoolean(Context context, String key, boolean value) {
        putEncrypted(context, "com.welvelia.android.prefs.persistent", key, Boolean.toString(value));
    }
    
    /**
     * Removes the given keys from the preferences store.
     * 
     * @param context       current android context
     * @param keyVariables  keys to remove
     */
    public static final void removeKeys(Context context, String... keyVariables) {
        // Only the regular store is touched; persistent keys go through removeSecureKeys or
        // removeWithIdKeys.
        removeEncrypted(context, "com.welvelia.android.prefs", keyVariables);
    }
    
    /**
     * Clears the preferences store with an immediate commit.
     * 
     * @param context   current android context
     * @param clearPersistent  whether the persistent store is cleared as well
     */
    public static final void clearPrefs(Context context, boolean clearPersistent) {
        // Both clears use commit, so they are written before this returns.
        clearStoreCommit(context, "com.welvelia.android.prefs");
        if (clearPersistent)
            clearStoreCommit(context, "com.welvelia.android.prefs.persistent");
    }
    
    /**
     * Clear all preferences, including the persistent store.
     * 
     * @param context current android context
     */
    public static final void clearAll(Context context) {
        // Unlike clearPrefs, these writes go through PreferencesCommitter rather than a direct
        // commit.
        clearStore(context, "com.welvelia.android.prefs");
        clearStore(context, "com.welvelia.android.prefs.persistent");
    }
    
    /**
     * Removes the given keys from the persistent store with an immediate commit.
     * 
     * @param context       current android context
     * @param keyVariables  keys to remove
     */
    public static final void removeSecureKeys(Context context, String... keyVariables) {
        // Uses commit, so the removal is written before this returns.
        removeEncryptedCommit(context, "com.welvelia.android.prefs.persistent", keyVariables);
    }
    
    public static final void removeWithIdKeys(Context context, String... keyVariables) {
        for (String keyVariable : keyVariables) {
            // Removes each key together with the companions written by putIdentifiedString; for
            // "token" that is token, token_dId and token_sId.
            removeEncrypted(context, "com.welvelia.android.prefs.persistent", keyVariable, 
                    keyVariable + "_dId", keyVariable + "_sId");
        }
    }
    
    private static final String readDeviceId(Context context) {
        String deviceId = null;
        // A first IdentityException means DeviceId found a mismatch and cleared its cache and
        // stored ids. The retry therefore re-reads the identifiers and stores them afresh; if it
        // fails too, null is returned.
        try {
            deviceId = DeviceId.getDeviceId(context);
        } catch (IdentityException iex) {
            try {
                deviceId = DeviceId.getDeviceId(context);
            } catch (IdentityException iex2) {
            }
        }
        return deviceId;
    }
    
    private static final String readUserId(Context context) {
        String userId = null;
        // Same retry as readDeviceId: on a mismatch UserId clears its cached and stored user ids
        // before throwing, so a second call starts clean.
        try {
            userId = UserId.getUserId(context);
        } catch (IdentityException iex) {
            try {
                userId = UserId.getUserId(context);
            } catch (IdentityException iex2) {
            }
        }
        return userId;
    }

    public static final String getIdentifiedString(Context context, String key, String defValue) {
        final String value;
        try {
            value = getPersistentString(context, key, defValue);
            // These ids are the ones recorded when the value was written.
            final String deviceId = getPersistentString(context, key + "_dId", null);
            final String userId = getPersistentString(context, key + "_sId", null);

            // Reading the current ids may load and store identifiers in the persistent file on
            // first use.
            final String readDeviceId = readDeviceId(context);
            final String readUserId = readUserId(context);
            // A null stored id never matches, since equalsIgnoreCase(null) is false, so a value
            // saved without identifiers reads as defValue.
            if (readDeviceId != null 
                    && readDeviceId.equalsIgnoreCase(deviceId) 
                    && readUserId != null
                    && readUserId.equalsIgnoreCase(userId)) {
                return value;
            } else {
                return defValue;
            }
        } catch (Exception e) {
            // Any failure while reading drops the value and both its id companions.
            removeWithIdKeys(context, key);
        }
        return defValue;
    }
    
    public static final void putIdentifiedString(Context context, String key, String value) {
        putPersistentString(context, key, value);
        // If an identifier can't be read, null is stored, which SharedPreferences treats as
        // removal; later reads then return defValue.
        putPersistentString(context, key + "_dId", readDeviceId(context));
        putPersistentString(context, key + "_sId", readUserId(context));
    }
}
