/*
 * Static helpers that keep the app manager's values in Prefs: NPS counters, the last used version,
 * stored login credentials and the optional popup count. Credentials use the identified-string
 * calls, and setLoginEnabled also resets session and application list preferences.
 */
package com.welvelia.android.appmanager.util;

import android.content.Context;

import com.welvelia.android.alert.prefs.SeaPreferences;
import com.welvelia.android.applicationmanager.task.ApplicationListModule;
import com.welvelia.android.identity.Prefs;

public final class AppManagerPreferences
{
    
    public static final void saveNpsCounters(final Context context, final int x, final int y) {
        try {
            // A zero counter is skipped so it never overwrites a stored value; failures to write
            // are discarded.
            if (x != 0) {
                Prefs.putInt(context, "com.welvelia.android.applicationmanager.nps.x", x);
            }
            if (y != 0) {
                Prefs.putInt(context, "com.welvelia.android.applicationmanager.nps.y", y);
            }
        } catch (final Exception e) { }
    }
    
    
    public static final void saveLastUsedVersion(final Context context, final String versionName) {
        if (versionName != null) {
            Prefs.putString(context, "com.welvelia.android.applicationmanagerlast.used.version", versionName);
        }
    }
    
    
    public static final void saveCredentials(final Context context, final String login, final String password) {
        // Both values are needed; if either is null nothing is stored.
        if ((login != null) && (password != null)) {
            try {
                Prefs.putIdentifiedString(context, "com.welvelia.android.applicationmanager.ags.login", login);
                Prefs.putIdentifiedString(context, "com.welvelia.android.applicationmanager.ags.password", password);
            } catch (final Exception e) { }
        }
    }
    
    
    public static final void setLoginEnabled(final Context context, final boolean enable) {
        Prefs.clearPrefs(context, enable);
        // When disabling, each credential key is removed together with its _dId and _sId companion
        // keys.
        if (!enable) {
            final String[] keys = {"com.welvelia.android.applicationmanager.ags.login",
                    "com.welvelia.android.applicationmanager.ags.password" };
            for (final String key : keys) {
                Prefs.removeSecureKeys(context, key, key + "_dId", key + "_sId");
            }
        }
        // Session and application list preferences are reset whether login is enabled or disabled.
        SeaPreferences.resetSession(context);
        ApplicationListModule.clearPrefs(context);
    }
    
    
    public static final String[] loadCredentials(final Context context) {
        String[] credentials;
        credentials = null;
        try {
            final String login = Prefs.getIdentifiedString(context, "com.welvelia.android.applicationmanager.ags.login", null);
            final String password = Prefs.getIdentifiedString(context, "com.welvelia.android.applicationmanager.ags.password", null);
            // Returns a two-element array of login then password, or null if either is missing or
            // reading fails.
            if ((login != null) && (password != null)) {
                credentials = new String[] { login, password };
            }
        } catch (final Exception e) { }
        return credentials;
    }
    
    
    public static final void incrementPopupCount(final Context context) {
        // Read, increment, write with a default of 0, so the first call stores 1.
        Prefs.putInt(context, "com.welvelia.android.applicationmanagernb.optional.popup", Prefs.getInt(context, "com.welvelia.android.applicationmanagernb.optional.popup", 0) + 1);
    }
    
    
    public static final boolean shouldShowPopup(final Context context, final String maxValue) {
        if (maxValue != null) {
            final int max;
            try
            {
                max = Integer.parseInt(maxValue);
            } catch (final NumberFormatException e) {
                return true; // OK, display popup on error
            }
            // Shows while the count is below the limit: with max 3, a count of 2 shows and a count
            // of 3 hides.
            return Prefs.getInt(context, "com.welvelia.android.applicationmanagernb.optional.popup", 0) >= max ? false : true;
        }
        // A null limit always allows the popup.
        return true;
    }
}
