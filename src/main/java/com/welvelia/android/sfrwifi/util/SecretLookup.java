package com.welvelia.android.sfrwifi.util;

import com.welvelia.android.identity.SecurityHelper;

public class SecretLookup extends SecurityHelper {
    protected static final String TAG = SecretLookup.class.getSimpleName();

    /**
     * Keys are matched by String.hashCode, so each case label must equal the hash of its key name.
     * An unknown key, a null key or any decryption failure all yield null.
     */
    public static String lookup(String key) {
        try {
            switch (key.hashCode()) {
                case 2164877:	/*FPRU*/	return decryptSecret("4F6BCFBF924D8A96E8CE9E32D5ED94CB71984EEF84452C38D371EA3CFE6700EE");
                case 2555939:	/*SWDO*/	return decryptSecret("B2FBA9FAF399067FBACA9F3D7EEFFA05");
                case 2552160:	/*SPRU*/	return decryptSecret("2E904B1F9ED604FFBC47EBEAF33D358E347745006623B75826AE88A1761471E4");
                case 2558447:	/*STPR*/	return decryptSecret("28215A9A67779E7E5E5E66BA8823A53DC46461520EE3DD028BEDCC736CCA1D3E");
                case 2006977:	/*AGID*/	return decryptSecret("5CC037BFA40CE15E26D7FD8A98291E9B");
                case 2007102:	/*AGME*/	return decryptSecret("5B5C90A5A8CE6EE9C500C128F929FD61");
                case 2007357:	/*AGUL*/	return decryptSecret("A3093B05E90E3454FD1ED8DBC391B6BE7001DF00D5788ABCB40DA7BF27F4C172");
                case 1285669199:/*APP_MANAGER_KEY*/	return decryptSecret("D1D7559A0FD456D308D93D8B12BCD36A9D5BB1ABB69C6D22CE07C645AC388049");
                default:
            }
        } catch (Exception e) {
            // A null key or a failed decryption yields null
        }
        return null;
    }

    /**
     * Each generated line has the form of one case in lookup, built with the same hashCode and
     * encryptSecret.
     */
    public static void generateStaticTable() {
        try {
            String[][] secrets = {{"APP_MANAGER_KEY", "YOUR_APP_MANAGER_KEY"},
                    {"AGUL", "https://appmanager.example/modto"},
                    {"AGME", "initialization2"},
                    {"AGID", "wifi"},
                    {"FPRU", "http://probe1.example/4o.zzz"},
                    {"SPRU", "http://probe2.example/4o.zzz"},
                    {"STPR", "ABCd"},
                    {"SWDO", "@wlan.example"}};
            // The catch sits outside the loop, so one failed encryption stops the remaining pairs.
            for (String[] rawPair: secrets) {
                // Builds the source line of the lookup table for this key; the line is not written anywhere
                String caseLine = "case " + rawPair[0].hashCode() + ": return deobfuscateStatic(\"" + encryptSecret(rawPair[1]) + "\");";
            }
        } catch (Exception e) {
            // Ignored: the table is only built for development
        }
    }
}
