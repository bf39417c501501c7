package com.welvelia.android.ads;

/**
 * Raised by {@link AdService} when a download or a JSON request fails.
 */
public final class AdServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only wraps a cause; the message is derived from the wrapped exception.
     */
    public AdServiceException(final Throwable cause) {
        super(cause);
    }
}
