package com.welvelia.android.sfrwifi.status;

import com.welvelia.android.navigation.error.AppException;

/**
 * Exception applicative de SFR WiFi, identifiée par un code d'erreur.
 */
public final class SFRWiFiErrorCode extends AppException {

	/**
	 * With no argument, the error code is always 102.
	 */
	public SFRWiFiErrorCode() {
		super(102);
	}

	/**
	 * Construction avec le code d'erreur 0.
	 * 
	 * @param ignored
	 *            valeur non utilisée
	 */
	public SFRWiFiErrorCode(final byte ignored) {
		super(0);
	}

	/**
	 * Construction en précisant le code d'erreur de l'exception.
	 * 
	 * @param errorCode
	 *            code d'erreur de l'exception
	 */
	public SFRWiFiErrorCode(final int errorCode) {
		super(errorCode);
	}

}
