/*
 * Collects device and environment facts into a text report, one line per fact in the form "key
 * [value]" followed by a newline. Each static appender takes an optional StringBuilder, creates
 * one when given null, appends its lines and returns that builder. Calls can therefore be chained
 * or combined into one report in any order. Build facts come from Build and DeviceInfo, features
 * from FeatureChecks, connectivity from NetworkUtils and ConnectivityManager, and identity values
 * from DeviceId.
 */
package com.welvelia.android.theme.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.welvelia.android.compat.device.DeviceInfo;
import com.welvelia.android.compat.feature.FeatureChecks;
import com.welvelia.android.identity.DeviceId;
import com.welvelia.android.identity.IdentityException;
import com.welvelia.android.util.network.NetworkUtils;

import java.util.Iterator;
import java.util.Properties;

/**
 * Classe offrant des appendeurs d'informations sur l'appareil.
 * 
 */
public final class DeviceInfoBuilder {
    
    /**
     * Ajoute les infos de build, de fonctionnalités et de réseau au buffer,
     * après l'avoir initié si nécessaire.
     * 
     * @param context
     * @param buffer si null, le buffer est instancié et retourné.
     * @return le même buffer, où les info ont été ajoutées
     */
    public static StringBuilder appendBuildInfo(Context context, StringBuilder buffer) {
        // Creating the builder here lets callers pass null and still use the return value; a given
        // builder keeps its content and the new lines follow it.
        if (buffer == null) {
            buffer = new StringBuilder();
        }
        
        // Only the manufacturer lookup is guarded: if it throws, its line is left out and the
        // remaining lines are still appended.
        try {
            buffer.append("common.build.manufacturer [").append(DeviceInfo.getManufacturerChecked()).append("]\n");  //MAYFAIL 
        } catch (Exception e) { 
            // ignorer
        }
        
        buffer.append("common.build.serial [").append(DeviceInfo.getSerialNumberChecked()).append("]\n");
        
        buffer.append("common.build.model [").append(Build.MODEL).append("]\n");
        buffer.append("common.version.sdk [").append(Build.VERSION.SDK_INT).append("]\n");
        buffer.append("common.version.release [").append(Build.VERSION.RELEASE).append("]\n");
        
        // infos build
        buffer.append("common.build.product [").append(Build.PRODUCT).append("]\n");
        
        // Telephonie
        boolean mTelephony = FeatureChecks.hasTelephony(context);
        // Booleans are written as text, e.g. "common.telephony_supported [true]".
        buffer.append("common.telephony_supported [").append(mTelephony).append("]\n");
        // Multitouch
        boolean mMultitouch = FeatureChecks.hasMultitouch(context);
        buffer.append("common.multitouch_supported [").append(mMultitouch).append("]\n");
        // Wifi
        boolean connected = NetworkUtils.isWifiConnected(context);
        buffer.append("common.network.wifi.connected [").append(connected).append("]\n");

        boolean enabled = NetworkUtils.isWifiEnabled(context);
        buffer.append("common.network.wifi.enabled [").append(enabled).append("]\n");

        String ssid = NetworkUtils.getWifiSsid(context);
        buffer.append("common.network.wifi.ssid [").append(ssid).append("]\n");
        
        // Ethernet
        boolean ethernet = NetworkUtils.isEthernetConnected(context);
        buffer.append("common.network.ethernet.enabled [").append(ethernet).append("]\n");
        
        boolean airplaneMode = NetworkUtils.isAirplaneMode(context);
        buffer.append("common.network.plane_mode [").append(airplaneMode).append("]\n");
        
        boolean roaming = NetworkUtils.isRoaming(context);
        buffer.append("common.network.roaming [").append(roaming).append("]\n");
            
        ConnectivityManager connManager = (ConnectivityManager) context
              .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null when the device has no mobile network type, hence the test
        // on the next line.
        NetworkInfo gprsInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Without mobile network info the line reads "common.network.apn []"; if the info exists
        // but has no extra info, StringBuilder writes "null" between the brackets.
        String aPN = (gprsInfo != null) ? gprsInfo.getExtraInfo() : "";
        
        buffer.append("common.network.apn [").append(aPN).append("]\n");
        
        return buffer;
    }
    
    /**
     * Appends every JVM system property as "system.props.<key> [<value>]", in the key set's
     * iteration order, which Properties does not sort.
     */
    public static StringBuilder appendSystemProperties(StringBuilder buffer) {
        if (buffer == null) {
            buffer = new StringBuilder();
        }
        
        Properties props = System.getProperties();
        Iterator<Object> it = props.keySet().iterator();
        Object key;
        while (it.hasNext()) {
            key = it.next();
            // Non-String keys are skipped; a String key whose value is not a String makes
            // getProperty return null, which is written as "null".
            if (key instanceof String) {
                buffer.append("system.props.").append((String)key).append(" [").append(props.getProperty((String)key)).append("]\n");
            }
        }
        
        return buffer;
    }
    
    /**
     * Ajoute les infos d'identification de l'appareil et de la plateforme au buffer.
     * 
     * @param context
     * @param buffer si null, le buffer est instancié et retourné.
     * @return le même buffer, où les info ont été ajoutées
     */
    public static StringBuilder appendDeviceInfo(Context context, StringBuilder buffer) {
        if (buffer == null) {
            buffer = new StringBuilder();
        }
        
        // Default kept when identifier lookup throws IdentityException, so the id line is always
        // present.
        String id = "generic_error_device_id";
        try {
            DeviceId.IdentifierCache idc = DeviceId.getIdentifiers(context);
            // The telephony identifier wins when present; otherwise deviceId is used even if it is
            // null, giving "sea.device.id [null]".
            id = idc.telephonyId != null ? idc.telephonyId : idc.deviceId;
        } catch (IdentityException e) {
            // conserver l'id par defaut
        }
        
        buffer.append("sea.device.id [").append(id).append("]\n");

        buffer.append("sea.device.name [").append(DeviceId.getModel()).append("]\n");
        buffer.append("sea.device.version [").append(DeviceId.getBuild()).append("]\n");

        // pf info
        buffer.append("sea.platform.name [android]\n");
        buffer.append("sea.platform.version [").append(Build.VERSION.RELEASE).append("]\n");

        String operator = NetworkUtils.getSimOperatorCached(context);
        buffer.append("sea.sim.code [").append(operator).append("]\n");
        
        return buffer;
    }
    


}
