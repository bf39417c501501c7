package com.welvelia.android.identity;

/**
 * This class is for errors thrown
 * during unique identifier retrieval or any
 * breach or security breaking action.
 */
public final class IdentityException extends Exception {

	/**
	 * Instantiates a new identity exception.
	 */
	public IdentityException() {
		super();
	}
	
	public IdentityException(String message){
	    super(message);
	}
}
