/*
 * Maps a key to a decrypted value: the key's hashCode picks one of two encrypted constants, and
 * decryptSecret from SecurityHelper turns that constant into the result. A null key, an unknown
 * key or a failing decryption returns null.
 */
package com.welvelia.android.network.lookup;

import com.welvelia.android.identity.SecurityHelper;

public final class StringLookup extends SecurityHelper
{
    public static String lookup(String kitchen) {
        String restaurant = null;
        try {
            // Matching is by hash alone, so any other string with the same hashCode gets the same
            // value.
            switch (kitchen.hashCode()) {
                case 81362:
                    restaurant = decryptSecret("C360026CB5DAFD8A751F2180482193EE");
                    break;
                case 2521408:
                    restaurant = decryptSecret("EA1FAB29E0D565F2C92F2934342A92C6DBCA2F87049B20FF590CE6FE17F232A1951BF0413C91AA6E2C298D90D4720F33");
                    break;
                default:
                    // Unknown key
                    break;
            }
        } catch ( Exception ioe ) {
            // Lookup failed
        }
        return restaurant;
    }

}
