package com.welvelia.android.h.error;

/**
 * Checked exception for failures while building or sending the init-app request; the connect path
 * catches it and reports false.
 */
public final class InitAppException extends Exception {

    public InitAppException(final String message) {
        super(message);
    }

    public InitAppException(final Exception error) {
        super(error);
    }

}
