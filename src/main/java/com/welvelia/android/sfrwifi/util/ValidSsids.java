/*
 * Reports whether an SSID equals any list entry, ignoring case; a null SSID never matches.
 */
package com.welvelia.android.sfrwifi.util;

public final class ValidSsids {
   public static boolean isValidSsid(String[] ssids, String ssid) {
       if (ssid == null) return false;
       for (String itemSsid: ssids) if (itemSsid.equalsIgnoreCase(ssid)) return true;
       return false;
   }
}
