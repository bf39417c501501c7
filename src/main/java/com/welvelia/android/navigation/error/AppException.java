package com.welvelia.android.navigation.error;

/**
 * Exception carrying an error code; its string form is empty.
 */
public class AppException extends Exception {

	public final int errorCode;
	
	public AppException(int errorCode) {
		// The message is a fixed placeholder; only errorCode carries information.
		this(errorCode, "Encounter anonym message");
	}
	
	private AppException(int errorCode, String detailMessage) {
		super(detailMessage, null);
		this.errorCode = errorCode;
	}
	
	@Override
	public String toString() {
		return "";
	}

}
