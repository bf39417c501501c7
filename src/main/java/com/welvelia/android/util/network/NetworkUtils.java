/*
 * Answers questions about the device's connectivity, telephony and Wi-Fi state, and can switch
 * Wi-Fi off. Most methods go through checkContext and the lazy manager getters, which share one
 * static context and cache the managers obtained from it. Passing a different context instance
 * clears all three caches. getConnectionType ranks ethernet over Wi-Fi over mobile. The SIM
 * helpers turn missing or unusable codes into "00000", which getSimOperatorCached replaces with
 * the last good code kept in persistent prefs.
 */
package com.welvelia.android.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.welvelia.android.identity.Prefs;

public final class NetworkUtils {
    private static Context context = null;
    private static ConnectivityManager connectivityManager = null;
    private static TelephonyManager telephonyManager = null;
    private static WifiManager wifiManager = null;

    /**
     * Outcome of tryDisconnectWifi; EXCEPTION also covers a missing Wi-Fi service, not only a
     * thrown exception.
     */
    public enum DisconnectResult {
        ALREADY_DISCONNECT,
        DISCONNECTED,
        UNABLE_TO_DISCONNECT,
        EXCEPTION
    }

    // 32: ethernet, 16: wifi, mobile: 1 GPRS, 2 EDGE, 3 other or unknown, 5 LTE, 0: not connected
    public static int getConnectionType(Context ctx) {
        int connectionType = 0;
        // Checks run in priority order, so a device with both ethernet and Wi-Fi up reports 32.
        if (isEthernetConnected(ctx)) {
            connectionType = 32;
        } else if (isWifiConnected(ctx)) {
            connectionType = 16;
        } else {
            boolean isMobileConnected;
            NetworkInfo networkInfo;
            checkContext(ctx);
            ConnectivityManager cm = getConnectivityManager(ctx);
            if (cm == null) {
                networkInfo = null;
            } else {
                networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            }
            if (networkInfo == null) {
                isMobileConnected = false;
            } else {
                isMobileConnected = networkInfo.isConnected();
            }
            if (isMobileConnected) {
                TelephonyManager tm = getTelephonyManager(ctx);
                // If the telephony service is missing, a connected mobile network still reports 0.
                if (tm != null) {
                    int networkType = tm.getNetworkType();
                    if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                        connectionType = 5;
                    } else if (networkType != 0 && networkType < 3) {
                        if (networkType >= 2) {
                            connectionType = 2;
                        } else if (networkType > 0) {
                            connectionType = 1;
                        }
                    } else {
                        connectionType = 3;
                    }
                }
            }
        }
        return connectionType;
    }

    public static boolean isRoaming(Context ctx) {
        TelephonyManager tm = getTelephonyManager(ctx);
        if (tm != null && tm.isNetworkRoaming()) {
            return true;
        }
        return false;
    }

    public static boolean isAirplaneMode(Context ctx) {
        // Reads the setting directly with ctx and skips checkContext, so a null ctx throws here
        // without the "Null context parameter" message.
        if (Settings.System.getInt(ctx.getContentResolver(), "airplane_mode_on", 0) == 1) {
            return true;
        }
        return false;
    }

    public static boolean isSfrNetwork(Context ctx) {
        String netOp = getSimOperator(ctx);
        // Matches by substring on the SIM operator code, which getSimOperator never leaves null; a
        // SIM that is not ready yields "00000" and so false.
        if (netOp == null || !netOp.contains("20810")) {
            return false;
        }
        return true;
    }

    /**
     * Does not touch the shared cached managers; returns "00000" only when the telephony service
     * is absent, and otherwise whatever the platform reports, which can be empty.
     */
    public static String getOperatorNumeric(Context context) {
        String operatorNumeric;
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService("phone");
        if (mTelephonyManager != null) {
            String str;
            if (TelephonyManager.PHONE_TYPE_CDMA == mTelephonyManager.getPhoneType()) {
                try {
                    // On CDMA phones the home operator is read from the system property
                    // ro.cdma.home.operator.numeric through reflection on
                    // SystemProperties.get(String); any failure, such as the class or method not
                    // being found, falls back to the network operator.
                    Class systemProperties = Class.forName("android.os.SystemProperties");
                    Class[] paramTypes = new Class[1];
                    paramTypes[0] = String.class;
                    str = (String) systemProperties.getMethod("get", paramTypes).invoke(systemProperties, new Object[]{"ro.cdma.home.operator.numeric"});
                } catch (Exception e) {
                    str = mTelephonyManager.getNetworkOperator();
                }
            } else {
                str = mTelephonyManager.getNetworkOperator();
            }
            operatorNumeric = str;
        } else {
            operatorNumeric = "00000";
        }
        return operatorNumeric;
    }

    public static String getSimOperatorCached(Context ctx) {
        // The stored code, defaulting to "00000", is the answer whenever a fresh read is empty,
        // "00000" or throws.
        String code = Prefs.getPersistentString(ctx, "simcode", "00000");
        String simOperator;
        try {
            simOperator = getSimOperator(ctx);
            if (simOperator != null && simOperator.length() > 0) {
                if (!simOperator.equals("00000")) {
                    // Only a usable code is saved, so after one read of "20810" a later read with
                    // the SIM not ready still returns "20810".
                    Prefs.putPersistentString(ctx, "simcode", simOperator);
                    return simOperator;
                }
            }
            return code;
        } catch (Throwable th) {
            return code;
        }
    }

    public static boolean isWifiEnabled(Context ctx) {
        WifiManager wm = getWifiManager(ctx);
        if (wm == null) {
            return false;
        }
        return wm.isWifiEnabled();
    }

    public static boolean isWifiConnected(Context ctx) {
        checkContext(ctx);
        ConnectivityManager cm = getConnectivityManager(ctx);
        NetworkInfo networkInfo = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }

    public static boolean isWifiDisconnected(Context ctx) {
        // Calling this switches Wi-Fi off when it is on and blocks the caller for five seconds;
        // true means Wi-Fi ended up disabled.
        DisconnectResult result = tryDisconnectWifi(ctx);
        switch (result) {
            case ALREADY_DISCONNECT:
            case DISCONNECTED:
                return true;
            case UNABLE_TO_DISCONNECT:
            case EXCEPTION:
                return false;
            default:
                return false;
        }
    }

    public static String getWifiSsid(Context ctx) {
        String ssid = null;
        WifiManager wifiManager = getWifiManager(ctx);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                ssid = wifiInfo.getSSID();
            }
        }
        return ssid;
    }

    public static boolean isEthernetConnected(Context ctx) {
        checkContext(ctx);
        ConnectivityManager cm = getConnectivityManager(ctx);
        NetworkInfo networkInfo = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }

    private static String getSimOperator(Context context) {
        TelephonyManager aTelephonyManager = (TelephonyManager) context.getSystemService("phone");
        if (aTelephonyManager == null) {
            return "00000";
        }
        String simOp = aTelephonyManager.getSimOperator();
        int simState = aTelephonyManager.getSimState();
        // A READY or UNKNOWN SIM state keeps the reported code; every other state, such as absent
        // or PIN required, forces "00000".
        if (simState != TelephonyManager.SIM_STATE_READY) {
            if (simState != TelephonyManager.SIM_STATE_UNKNOWN) {
                simOp = "00000";
            }
        }
        // Null or empty codes also become "00000", so the result is never null or empty.
        if (simOp != null && simOp.length() > 0) {
            return simOp;
        }
        return "00000";
    }

    private static DisconnectResult tryDisconnectWifi(Context ctx) {
        try {
            WifiManager wm = getWifiManager(ctx);
            if (wm == null) {
                return DisconnectResult.EXCEPTION;
            }
            if (wm.isWifiEnabled()) {
                // Disconnects first, then disables the radio, then sleeps 5000 ms before
                // re-reading the state; Wi-Fi that still reports enabled after the wait gives
                // UNABLE_TO_DISCONNECT.
                wm.disconnect();
                wm.setWifiEnabled(false);
                Thread.sleep(5000);
                return wm.isWifiEnabled() ? DisconnectResult.UNABLE_TO_DISCONNECT : DisconnectResult.DISCONNECTED;
            }
            return DisconnectResult.ALREADY_DISCONNECT;
        } catch (Exception e) {
            return DisconnectResult.EXCEPTION;
        }
    }

    private static ConnectivityManager getConnectivityManager(Context ctx) {
        // checkContext runs first so the cached manager always belongs to the current static
        // context; the service is fetched once per context and reused, and a null result is
        // fetched again on the next call.
        checkContext(ctx);
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        }
        return connectivityManager;
    }

    private static TelephonyManager getTelephonyManager(Context ctx) {
        // Same caching scheme as getConnectivityManager, for the telephony service.
        checkContext(ctx);
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService("phone");
        }
        return telephonyManager;
    }

    private static WifiManager getWifiManager(Context ctx) {
        checkContext(ctx);
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService("wifi");
        }
        return wifiManager;
    }

    private static void checkContext(Context ctx) {
        // Identity, not equals, decides the reset, so any new Context instance drops all three
        // cached managers; the new context then stays in a static field until another one replaces
        // it.
        if (ctx == null) {
            throw new NullPointerException("Null context parameter");
        } else if (context != ctx) {
            context = ctx;
            connectivityManager = null;
            telephonyManager = null;
            wifiManager = null;
        }
    }
}
