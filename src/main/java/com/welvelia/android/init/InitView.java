package com.welvelia.android.init;

import com.welvelia.android.navigation.AppDialog;

/**
 * Base behavior for the screens dealing with initialization.
 * 
 */
public interface InitView {

    /** Callback to raise when initialization is done. */
    public interface Continuation {
        /**
         * Continue initialization.
         */
        public void onInitCheckDone();
    }

    /**
     * Set the application manager current running state
     * 
     * @param running {@code true} if the application manager is currently running and processing app
     */
    public void setAppManagerRunning(final boolean running);

    /**
     * Shows the dialog that invites the user to the survey
     */
    public void showSurveyDialog();

    /**
     * Shows the dialog that invites the user to rate the app in the store
     */
    public void showRatingDialog();

    /**
     * Shows the initialization error, when the application is blocked.
     */
    public void showInitError();

    /**
     * Show general error (may happen during initialization).
     */
    public void showError();

    /**
     * Show the next screen.
     */
    public void showNextScreen();

    /**
     * Dismiss the dialog of the activity.
     */
    public void dismissDialog();

    /**
     * Set the application manager callback.
     * 
     * @param callback The callback to use when initialization is finished.
     */
    public void setCallback(Continuation callback);

    /**
     * Set loading state.
     * 
     * @param loading {@code true} to enter loading state, {@code false} otherwise.
     */
    public void setLoading(final boolean loading);

    /**
     * Show the main activity screen.
     */
    public void showMainScreen();

    /**
     * Get the host.
     * 
     * @return The host.
     */
    public InitHost getHost();

    /**
     * Get the dialog of the activity.
     * 
     * @return The dialog of the activity.
     */
    public AppDialog getDialog();
}
