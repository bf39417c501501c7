/*
 * Base for the identity stores. It writes and reads SharedPreferences entries whose key and value
 * are both AES-encrypted hex strings, each under its own secret. Lookups and removals work by
 * encrypting the key name again and relying on it giving the same stored name. Subclasses call
 * these static helpers with a preference file name. The Commit variants write with editor.commit,
 * and the others hand the editor to PreferencesCommitter.
 */
package com.welvelia.android.identity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.welvelia.android.compat.storage.PreferencesCommitter;

/**
 * This class manages preference record read-write operations using encryption.
 */
class PrefsStore {
    
    /**
     * Returns "" for empty input without encrypting, and null for a missing key, null input or any
     * cipher failure.
     */
    private static String encrypt(String key, String input) {
        try {
            if ((key != null) && (key.length() > 0) && (input != null)) {
                return (input.length() > 0) ? AesCipher.encryptAes(key, input) : "";
            }
        } catch (Exception e) {
        }
        return null;
    }
    
    @SuppressLint("CommitPrefEdits")
    protected static final void putEncrypted(Context context, String preferenceName, String keyVariable,
            String valueVariable) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null valueVariable becomes a null string, which SharedPreferences treats as removing
        // the entry.
        editor.putString(encrypt("<pref-key-secret>", keyVariable),
                encrypt("<pref-value-secret>", valueVariable));
        PreferencesCommitter.commitPreferences(editor);
    }
    
    @SuppressLint("CommitPrefEdits")
    protected static final void removeEncrypted(Context context, String preferenceName, String... keyVariables) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (String keyVariable : keyVariables) {
            // Keys must be encrypted the same way as in putEncrypted, or the stored entry is not
            // found.
            editor.remove(encrypt("<pref-key-secret>", keyVariable));
        }
        PreferencesCommitter.commitPreferences(editor);
    }

    private static String decrypt(String key, String input) {
        try {
            if ((key != null) && (key.length() > 0) && (input != null)) {
                // Empty stored text decodes to "", matching encrypt.
                return (input.length() > 0) ? AesCipher.decryptAes(key, input) : "";
            }
        } catch (Exception e) {
        }
        return null;
    }
    
    protected static final String getEncrypted(Context context, String preferenceName,
            String keyVariable, String valueVariable) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // The default is returned only when nothing is stored; a stored value that fails to
        // decrypt yields null instead.
        String value = preferences.getString(encrypt("<pref-key-secret>", keyVariable), null);
        if (value != null) {
            return decrypt("<pref-value-secret>", value);
        } else {
            return valueVariable;
        }
    }
    
    @SuppressLint("MethodWrapperRequired")
    protected static final void removeEncryptedCommit(Context context, String preferenceName, String... keyVariables) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (String keyVariable : keyVariables) {
            editor.remove(encrypt("<pref-key-secret>", keyVariable));
        }
        // commit writes synchronously, so the removal is on disk before this returns.
        editor.commit();
    }
    
    @SuppressLint("CommitPrefEdits")
    protected static final void clearStore(Context context, String preferenceName) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Drops every entry in the file, whatever secret its key was encrypted under.
        editor.clear();
        PreferencesCommitter.commitPreferences(editor);
    }
    
    @SuppressLint("MethodWrapperRequired")
    protected static final void clearStoreCommit(Context context, String preferenceName) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
    
}
