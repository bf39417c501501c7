/*
 * Checked exception whose constructor replaces the default error code -1 with -200.
 */
package com.welvelia.android.appmanager.exception;

public class ServiceException extends Exception
{
	protected int errorCode = -1;
	
	/**
	 * Constructeur.
	 */
	public ServiceException(final String message) {
		super(message);
		errorCode = -200;
	}
}
