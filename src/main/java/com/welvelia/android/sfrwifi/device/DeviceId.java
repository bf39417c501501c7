package com.welvelia.android.sfrwifi.device;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class DeviceId {

    private static String cachedToken = null;
	
	/*
	 * Jeton calculé au premier appel puis conservé en cache.
	 * Sans identifiant exploitable, une valeur par défaut est utilisée.
	 */
	public final static synchronized String getDeviceToken(final Context pContext) {
						
		// The token is computed once per process; synchronized keeps two first callers from both
		// querying the telephony service.
		if (cachedToken == null) {
			final TelephonyManager manager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
			final String deviceId = manager.getDeviceId();			
		
			// A null id or the literal "0" means no usable identifier, so a fixed suffix replaces
			// it.
			if (deviceId == null || deviceId.equals("0")) {
                cachedToken = "867ez7bD062c7169095dc03Cc0541c19=353845050109199";
			} else {
                cachedToken = new StringBuffer("867ez7bD062c7169095dc03Cc0541c19=").append(deviceId).toString();
			}			
		}
		
		// Later calls return this cached value even if the device id changes.
		return cachedToken;
	}
		
}
