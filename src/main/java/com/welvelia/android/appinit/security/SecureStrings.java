/*
 * Maps a key name to a secret string: the key's hashCode selects one of three fixed hex strings,
 * which is passed to decryptSecret inherited from SecurityHelper.
 */
package com.welvelia.android.appinit.security;

import com.welvelia.android.util2.Constants;
import com.welvelia.android.identity.SecurityHelper;

public final class SecureStrings extends SecurityHelper {

	private static final String TAG = (Constants.ZERO != 0) ? "SeaSecurityManager" : "";

	/** Retourne la clé en clair **/
	public static String resolveKey(String key) {
		String sKeyDecrypt = null;
		try {
			// Keys are matched by hashCode alone, so any string with an equal hash gets the same
			// result. An unmatched key, a null key (its NullPointerException is caught below) or
			// any exception from decryptSecret returns null.
			switch (key.hashCode()) {
			case 710111926:
				sKeyDecrypt = decryptSecret("355855FB132A82B60F955080577FE29038AD7349A17E7393D980F562D904269F");
				break;
			case 711035447:
				sKeyDecrypt = decryptSecret("355EADC841EC0F7552102F007CE785907B9E36B75CDFE9B3E4B4C282701B73AC8985277135C4A1C42D27509309CCED81");
				break;
			case 79538:
				sKeyDecrypt = decryptSecret("355EA1AC630FAB6A1D24B8B6CD96047C22C664C3BAD3E9CCCE076054A2C270579226635AA9F539D30A438BBB2EF42512");
				break;
			}
		} catch (Exception e) {
			if (Constants.ZERO > 2) {
				String logMessage = "Exception in getStatic: " + e.getMessage();
			}
		}
		return sKeyDecrypt;
	}
}
