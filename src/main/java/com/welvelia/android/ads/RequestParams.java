package com.welvelia.android.ads;

/**
 * Options of a JSON request made through {@link AdService#requestJson}.
 */
public final class RequestParams {

    /**
     * Carries no option, so requestJson sends the same request whatever instance is given.
     */
    public RequestParams() {
    }
}
