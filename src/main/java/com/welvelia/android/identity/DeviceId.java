package com.welvelia.android.identity;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.welvelia.android.compat.device.DeviceInfo;
import com.welvelia.android.compat.settings.AndroidIdProvider;

import java.util.Arrays;

/**
 * Resolves one device identifier and keeps it, plus the sources it is built from, in a static
 * cache shared by the whole process.
 */
public final class DeviceId extends PrefsStore {

    private final static String[] ignoredDeviceIds = new String[] { "9774d56d682e549c" };
    private final static String[] ignoredSids = new String[] {};

    private static IdentifierCache cache = new IdentifierCache();

    private static String model = null;
    private static String build = null;

    /**
     * Get cached values of all identifiers. Identifiers not yet in the cache are loaded, checked against the
     * stored values and stored.
     * 
     * @param context Context of the invoker.
     * @return the identifier cache
     * @throws IdentityException if an identifier differs from the stored value
     */
    public static synchronized IdentifierCache getIdentifiers(final Context context) throws IdentityException {
        // A device identifier stored earlier wins over all live sources below.
        if (cache.deviceId == null) {
            cache.deviceId = getEncrypted(context, "com.welvelia.android.prefs.persistent",
                    "Device.ID", null);
        }

        if (cache.telephonyId == null) {
            cache.telephonyId = getTelephonyDeviceId(context);
        }

        // Values listed in ignoredDeviceIds are treated as absent before the stored-value check.
        if (cache.androidId == null) {
            cache.androidId = AndroidIdProvider.getAndroidId(context);
            if (Arrays.asList(ignoredDeviceIds).contains(cache.androidId)) {
                cache.androidId = null;
            }
            cache.androidId = resolveStoredId(context, "Device.AID", cache.androidId);
        }

        // The serial number follows the same rule: a listed value counts as missing, then it is
        // checked against the stored one.
        if (cache.serialId == null) {
            cache.serialId = DeviceInfo.getSerialNumberChecked();
            if (Arrays.asList(ignoredSids).contains(cache.serialId)) {
                cache.serialId = null;
            }
            cache.serialId = resolveStoredId(context, "Device.SID", cache.serialId);
        }

        if (cache.installationId == null) {
            cache.installationId = InstallationId.getInstallationId(context);
        }

        // Chosen only when nothing non-blank was stored. Order is telephony, android, serial, then
        // installation id. The choice is saved, so later runs keep it even if the sources change.
        if (cache.deviceId == null || cache.deviceId.trim().equalsIgnoreCase("")) {
            if (cache.telephonyId != null && !cache.telephonyId.trim().equalsIgnoreCase("")) {
                cache.deviceId = cache.telephonyId;
            }else if(cache.androidId != null && !cache.androidId.trim().equalsIgnoreCase("")){
                cache.deviceId = cache.androidId;
            }else if(cache.serialId != null && !cache.serialId.trim().equalsIgnoreCase("")){
                cache.deviceId = cache.serialId;
            }else if(cache.installationId != null && !cache.installationId.trim().equalsIgnoreCase("")){
                cache.deviceId = cache.installationId;
            }else {
                // Only reached if even the installation id is blank.
                cache.deviceId = "generic_error_device_id";
            }
            putEncrypted(context, "com.welvelia.android.prefs.persistent",
                    "Device.ID", cache.deviceId);
        }

        return cache;
    }

    public static String getModel() {
        return ((model != null) ? model : (model = Build.MODEL));
    }

    /**
     * Compares a live identifier with the one stored under prefId. A different non-null value
     * clears every identity and throws. The first non-null value is stored. When the live value is
     * null, the stored one is returned.
     */
    private static final String resolveStoredId(Context context, String prefId, String actualId) throws IdentityException {
        final String storedId = getEncrypted(context, "com.welvelia.android.prefs.persistent", prefId,
                null);
        if ((storedId != null) && (actualId != null) && (!storedId.equals(actualId))) {
            clearCache(context);
            throw new IdentityException(prefId + " value is spoofed");
        }
        if ((storedId == null) && (actualId != null)) {
            putEncrypted(context, "com.welvelia.android.prefs.persistent", prefId, actualId);
        }
        return (((storedId != null) && (actualId == null)) ? storedId : actualId);
    }

    /**
     * Computed once and cached. Models named "galaxy" or "samsung galaxy" use the build time
     * instead of the display string.
     */
    public static String getBuild() {
        if (build != null) {
            return build;
        }
        else if (getModel().equalsIgnoreCase("samsung galaxy")
                || (getModel().equalsIgnoreCase("galaxy"))) {
            build = String.valueOf(Build.TIME);
            return build;
        }
        build = Build.DISPLAY;
        return build;
    }

    /**
     * Method to get unique identifier for DEVICE. This value is stored in SharedPreferences. On get for the first time
     * in the application lifecycle, value is read from SharedPreferences otherwise it's returned from memory.
     * 
     * @param context Context of the invoker.
     * @return Unique identifier for DEVICE.
     * @throws IdentityException if an identifier differs from the stored value
     */
    public static synchronized String getDeviceId(Context context) throws IdentityException {
        // May throw when a stored source does not match its live value.
        if (cache.deviceId == null) {
            getIdentifiers(context);
        }
        return cache.deviceId;
    }

    /**
     * Clears the memory cache and the stored values, so the next read resolves every identifier
     * again from live sources.
     */
    public static void clearCache(Context context) {
        cache.deviceId = null;
        cache.telephonyId = null;
        cache.androidId = null;
        cache.serialId = null;
        cache.installationId = null;
        removeEncrypted(context, "com.welvelia.android.prefs.persistent",
                "Device.ID", "Device.DID",
                "Device.AID", "Device.SID");
    }

    /**
     * Get telephony device identifier and compare with value earlier stored.
     * 
     * @param context Context of the invoker.
     * @return the telephony device identifier
     * @throws IdentityException if the identifier differs from the stored value
     */
    public static String getTelephonyDeviceId(Context context) throws IdentityException {
        // Null when no telephony service exists or it may not be read, in which case the stored
        // value is used.
        if (cache.telephonyId == null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    cache.telephonyId = telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    // Without the right to read it, the device id counts as unavailable.
                }
            }
            cache.telephonyId = resolveStoredId(context, "Device.DID", cache.telephonyId);
        }
        return cache.telephonyId;
    }

    public static final class IdentifierCache {
        public String deviceId = null;
        public String telephonyId = null;
        public String androidId = null;
        public String serialId = null;
        public String installationId = null;
    }
}
