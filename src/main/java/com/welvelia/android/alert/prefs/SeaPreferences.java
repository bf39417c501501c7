/*
 * Reads and writes the push-subscription state kept through Prefs: a token, a user id, an alias
 * kept with Prefs' identified-string calls, a session timestamp and its delta, a launch counter
 * for the NPS screen, and a serialized channel list. Most public getters and setters go through
 * private helpers: getStringValue and setStringValue for plain strings, and getSecuredValue and
 * setSecuredStringValue for identified strings. These helpers skip the store call when the context
 * or key (or the value, for writes) is null. Every LOG_LEVEL block only assigns unused locals, so
 * removing one changes no result. resetSession clears the preferences and then removes the alias.
 */
package com.welvelia.android.alert.prefs;

import android.content.Context;

import com.welvelia.android.appinit.model.ConfigEntry;
import com.welvelia.android.tracking.session.storage.SessionHelper;
import com.welvelia.android.util2.Constants;
import com.welvelia.android.identity.Prefs;

import java.util.Iterator;
import java.util.List;

/**
 * All members are static and share only the tag, so callers never create an instance and every
 * value lives in Prefs between calls.
 */
public final class SeaPreferences
{
    // Debug messages below are built but never written out
    private static final String tag = Constants.LOG_LEVEL != 0 ? "SeaPreferencesHelper" : "";

    /**
     * Reads the user id through getStringValue with a null default, so the result is null when the
     * context is null.
     */
    public static String getUserId(Context ctxt)
    {
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }
        String result = getStringValue(ctxt, "com.welvelia.android.sea.user_id", null);

        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
            String message = "getUserId - RETURN: " + result;
        }
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }
        return result;
    }

    /**
     * Skips Prefs and returns null when ctxt or key is null; otherwise returns what
     * Prefs.getString gives, with defaultValue as the fallback. Unlike the write helpers it
     * catches nothing, so an exception from the read reaches the caller.
     */
    private static String getStringValue(Context ctxt, String key, String defaultValue)
    {
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
            String message = "getStringValueFromPreferences - PARAMETER: " + key;
        }

        String returnedValue = null;

        if (ctxt != null && key != null) {
            returnedValue = Prefs.getString(ctxt, key, defaultValue);
        }
        else if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }

        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
            String message = "getStringValueFromPreferences - RETURN: " + returnedValue;
        }
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }

        return returnedValue;
    }

    /**
     * Reuses the stored session timestamp unless forceRenew is set or none is stored. In either of
     * those cases it takes SessionHelper.currentTimeSeconds and stores that first, so later calls
     * without forceRenew return the same value until a forced renewal. ctxt is passed to Prefs
     * without a null check.
     */
    public static String getAndStoreTimestampSession(Context ctxt, boolean forceRenew)
    {
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }

        // Get session timestamp
        String sessionValue = Prefs.getString(ctxt, "com.welvelia.android.sea.timstamp.session", null);

        // Check if existing timestamp is valid
        if (forceRenew || sessionValue == null) {

            sessionValue = SessionHelper.currentTimeSeconds(ctxt);

            if (Constants.LOG_LEVEL >= 5) {
                String logTag = tag;
                String message = "getAndStoreTimestampSession(forceRenew=" + forceRenew
                        + ") - create new one ==> " + sessionValue;
            }
            // Store the new session timestamp persistently
            Prefs.putString(ctxt, "com.welvelia.android.sea.timstamp.session", sessionValue);
        }
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
            String message = "getAndStoreTimestampSession - RETURN: " + sessionValue;
        }
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }

        // Return timestamp
        return sessionValue;
    }

    /**
     * Writes straight through Prefs.putLong with no null guard on ctxt; getTimestampDelta reads
     * the same key back.
     */
    public static void setTimestampDelta(Context ctxt, long value)
    {
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
            String message = "setTimestampDelta - PARAMETER: " + value;
        }
        // Store delta persistently
        Prefs.putLong(ctxt, "com.welvelia.android.sea.timstamp.delta", value);

        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }
    }

    /**
     * Goes through setStringValue, so a null token is not written and the old one stays;
     * clearToken is the way to remove it.
     */
    public static void setToken(Context ctxt, String token)
    {
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
            String message = "setToken - PARAMETER: " + token;
        }

        setStringValue(ctxt, "com.welvelia.android.sea.ip.token", token);

        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }
    }

    /**
     * Serializes each entry as value:enabled:label:hint:visible and joins entries with commas. For
     * example, two entries give a:true:A:h1:false,b:false:B:h2:true. A null field is written as
     * the text null. An empty list yields an empty string, which is still stored because
     * setStringValue skips only null values. A null list throws at iterator().
     */
    public static void setPushChannels(Context ctxt, List<ConfigEntry> channels)
    {
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }
        // Build push channels list (comma separated, fields joined by ':')
        StringBuilder sb = new StringBuilder();
        Iterator<ConfigEntry> iterator = channels.iterator();
        while (iterator.hasNext()) {
            ConfigEntry c = iterator.next();
            // The comma goes before every entry except the first, so the stored text has no
            // trailing separator.
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(c.value);
            sb.append(":");
            sb.append(c.enabled);
            sb.append(":");
            sb.append(c.label);
            sb.append(":");
            sb.append(c.hint);
            sb.append(":");
            sb.append(c.visible);
        }
        String value = sb.toString();
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
            String message = "setPushChannels - PARAMETER: " + value;
        }

        setStringValue(ctxt, "com.welvelia.android.sea.chan.list", value);

        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }
    }

    /**
     * Removes the token key only when the context is non-null, and ignores any exception from the
     * removal; with a null context nothing is touched.
     */
    public static void clearToken(Context context)
    {
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
            String message = "resetValueFromPreferences - PARAMETER: " + "com.welvelia.android.sea.ip.token";
        }
        if (context != null) {
            try {
                Prefs.removeKeys(context, new String[]{"com.welvelia.android.sea.ip.token"});
            } catch (Exception e) {
                if (Constants.LOG_LEVEL >= 5) {
                    String logTag = tag;
                    String message = "resetValueFromPreferences - Exception: " + e.getMessage();
                }
            }
        } else if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }
    }

    /**
     * Stores through the identified-string path, so the alias must be read back with getAlias
     * rather than getStringValue; a null alias is not written.
     */
    public static void setAlias(Context ctxt, String alias)
    {
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
            String message = "setAlias - PARAMETER: " + alias;
        }

        setSecuredStringValue(ctxt, "com.welvelia.android.sea.alias", alias);
    }

    /**
     * Writes only when the context, key and value are all non-null. Any exception from
     * Prefs.putIdentifiedString is caught, so the caller gets no signal that the write failed.
     */
    private static void setSecuredStringValue(Context ctxt, String key, String value)
    {
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
            String message = "setSecuredStringValueToPreferences - PARAMETER1: " + key;
        }
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
            String message = "setSecuredStringValueToPreferences - PARAMETER2: " + value;
        }

        if (ctxt != null && key != null && value != null) {
            try {
                Prefs.putIdentifiedString(ctxt, key, value);
            } catch (Exception e) {
                if (Constants.LOG_LEVEL >= 5) {
                    String logTag = tag;
                    String message = "setSecuredStringValueToPreferences - Exception: " + e.getMessage();
                }
            }
        }
        else if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }

        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }
    }

    /**
     * Same guard and exception handling as setSecuredStringValue, but through Prefs.putString;
     * setToken and setPushChannels write through it.
     */
    private static void setStringValue(Context ctxt, String key, String value)
    {
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
            String message = "setStringValueToPreferences - PARAMETER1: " + key;
        }
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
            String message = "setStringValueToPreferences - PARAMETER2: " + value;
        }

        if (ctxt != null && key != null && value != null) {
            try {
                Prefs.putString(ctxt, key, value);
            } catch (Exception e) {
                if (Constants.LOG_LEVEL >= 5) {
                    String logTag = tag;
                    String message = "setStringValueToPreferences - Exception: " + e.getMessage();
                }
            }
        }
        else if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }

        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }

    }

    /**
     * Returns the token stored by setToken, or null when none is stored or the context is null;
     * buildInscription adds it to the request only when non-null.
     */
    public static String getToken(Context ctxt)
    {
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }
        String result = getStringValue(ctxt, "com.welvelia.android.sea.ip.token", null);

        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
            String message = "getToken - RETURN: " + result;
        }
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }

        return result;
    }

    /**
     * Reads with Prefs.getIdentifiedString and a null default. A null context or key, or any
     * exception from the read, leaves the result null.
     */
    private static String getSecuredValue(Context ctxt, String key)
    {
        String result = null;
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
            String message = "getSecuredValueFromPreferences - PARAMETER: " + key;
        }
        if (ctxt != null && key != null) {
            try {
                result = Prefs.getIdentifiedString(ctxt, key, null);
            } catch (Exception e) {
                if (Constants.LOG_LEVEL >= 5) {
                    String logTag = tag;
                    String message = "getSecuredValueFromPreferences - Exception: " + e.getMessage();
                }
            }
        }
        else if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
            String message = "getSecuredValueFromPreferences - RETURN: " + result;
        }
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }
        return result;
    }

    /**
     * Falls back to the string "7" when nothing is stored, but a null context still yields null
     * because getStringValue then skips Prefs.
     */
    public static String getAlertSettings(Context ctxt)
    {
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }
        String result = getStringValue(ctxt, "com.welvelia.android.sea.alertsettings", "7");
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
            String message = "getAlertSettings - RETURN: " + result;
        }
        return result;
    }

    /**
     * Reads the alias written by setAlias, which sendRequest also calls with a value taken from a
     * response header.
     */
    public static String getAlias(Context ctxt)
    {
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }

        String result = getSecuredValue(ctxt, "com.welvelia.android.sea.alias");

        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
            String message = "getAlias - RETURN: " + result;
        }
        return result;
    }

    /**
     * Reads the count, adds one, stores it and returns the new value; for example, with nothing
     * stored the read gives 0, so 1 is stored and returned. At Integer.MAX_VALUE the addition
     * wraps to Integer.MIN_VALUE.
     */
    public static int incrementNpsLaunchCount(Context ctxt)
    {
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }

        Integer result = getNpsLaunchCount(ctxt) + 1;
        Prefs.putInt(ctxt, "com.welvelia.android.sea.nb.launch.nps", result.intValue());
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
            String message = "incrementNumberOfAppLaunchForNPS - RETURN: " + result;
        }
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }
        return result;
    }

    /**
     * Returns 0 when no count is stored; the Integer boxing does not change the value.
     */
    public static int getNpsLaunchCount(Context ctxt)
    {
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }
        Integer result = Prefs.getInt(ctxt, "com.welvelia.android.sea.nb.launch.nps", 0);

        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
            String message = "getNumberOfAppLaunchForNPS - RETURN: " + result.toString();
        }
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }
        return result;
    }

    /**
     * Uses the Prefs.getLong overload without a default, so what a missing key yields is decided
     * inside Prefs.
     */
    public static long getTimestampDelta(Context ctxt)
    {
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }

        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }

        long result = Prefs.getLong(ctxt, "com.welvelia.android.sea.timstamp.delta");

        return result;
    }

    /**
     * Clears the preferences and removes the stored alias.
     * 
     * @param ctxt
     *            The application context
     */
    public static void resetSession(Context ctxt)
    {
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }
        // The preferences are cleared before the null check below, so a null context reaches
        // clearPrefs unguarded.
        Prefs.clearPrefs(ctxt, false);

        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
            String message = "resetSecuredValueFromPreferences - PARAMETER: " + "com.welvelia.android.sea.alias";
        }
        // Check context if we have to reset on preferences file
        if (ctxt != null) {

            // The alias is removed separately with removeWithIdKeys, the counterpart of the
            // identified-string write in setAlias.
            Prefs.removeWithIdKeys(ctxt,  "com.welvelia.android.sea.alias");

        } else if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }
        if (Constants.LOG_LEVEL >= 5) {
            String logTag = tag;
        }
        if (Constants.LOG_LEVEL >= 4) {
            String logTag = tag;
        }

    }

}
