/*
 * Holds preset APN profiles and reads the current mobile APN name. ApnProfile is an immutable
 * record of carrier settings whose toString prints every field on one line, and the two public
 * profiles are preset instances of it. getApnName queries the connectivity service and does not
 * use them.
 */
package com.welvelia.android.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public final class ApnUtils {
    private static final String[] carrierColumns = new String[]{"_id", "name", "apn", "proxy", "port", "mmsproxy", "mmsport", "server", "user", "password", "mmsc", "mcc", "mnc", "numeric", "type", "current"};
    private static final Uri carriersUri = Uri.parse("content://telephony/carriers");
    /**
     * Arguments follow the constructor order, so server, user, password and mmsc are empty, mcc
     * "208" and mnc "10" give numeric "20810", type is "default" and current "1"; apnTest differs
     * only in name and apn.
     */
    public static final ApnProfile fullInternet = new ApnProfile("121", "Full Internet", "sl2sfr", "", "", "", "", "208", "10", "20810", "default", "1");
    public static final ApnProfile apnTest = new ApnProfile("121", "APN Test", "apntest", "", "", "", "", "208", "10", "20810", "default", "1");
    private static final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

    public static final class ApnProfile {
        final String apn;
        final String current;
        final String id;
        final String mcc;
        final String mmsPort;
        final String mmsProxy;
        final String mmsc;
        final String mnc;
        final String name;
        final String numeric;
        final String password;
        final String port;
        final String proxy;
        final String server;
        final String type;
        final String user;

        /**
         * The proxy, port, MMS proxy and MMS port fields are not parameters and always stay null,
         * so toString prints them as "null".
         */
        public ApnProfile(String id, String name, String apn, String server, String user, String password, String mmsc, String mcc, String mnc, String numeric, String type, String current) {
            this.id = id;
            this.name = name;
            this.apn = apn;
            this.proxy = null;
            this.port = null;
            this.mmsProxy = null;
            this.mmsPort = null;
            this.server = server;
            this.user = user;
            this.password = password;
            this.mmsc = mmsc;
            this.mcc = mcc;
            this.mnc = mnc;
            this.numeric = numeric;
            this.type = type;
            this.current = current;
        }

        @Override
        public final String toString() {
            return "id=" + this.id + " - name=" + this.name + " - apn=" + this.apn + " - proxy=" + this.proxy + " - port=" + this.port + " - mmsproxy=" + this.mmsProxy + " - mmsport=" + this.mmsPort + " - server=" + this.server + " - user=" + this.user + " - password=" + this.password + " - mmsc=" + this.mmsc + " - mcc=" + this.mcc + " - mnc=" + this.mnc + " - numeric=" + this.numeric + " - type=" + this.type + " - current=" + this.current;
        }
    }

    /**
     * Returns the extra info of the mobile NetworkInfo, or null when the context is null, the
     * connectivity service or the mobile info is absent, or any call throws.
     */
    public static String getApnName(Context context) {
        String apnName = null;
        if (context != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                if (connectivityManager != null) {
                    NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (mobNetInfo != null) {
                        apnName = mobNetInfo.getExtraInfo();
                    }
                }
            } catch (Exception e) {
                // Any exception reaches here before apnName is assigned, so this returns null.
                return apnName;
            }
        }
        return apnName;
    }
}
