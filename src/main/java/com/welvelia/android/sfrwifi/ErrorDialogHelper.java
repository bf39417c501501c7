/*
 * Builds one reusable error dialog for the host's activity and refills it on each showError call.
 * A code of -2 or -1 picks a fixed string resource. Any other code shows the caller's extra text,
 * or the service-unavailable text when extra is null. The dialog is not cancelable, and the OK
 * button's listener dismisses it.
 */
package com.welvelia.android.sfrwifi;

import android.app.Activity;
import android.view.View;

import com.welvelia.android.navigation.ActivityHost;
import com.welvelia.android.theme.widget.SFRInfoDialog;
import com.welvelia.android.util2.Constants;

/**
 * Displays error dialogs.
 */

public final class ErrorDialogHelper {

    /**
     * Host application.
     */
    protected final Activity hostActivity;

    /**
     * Dialogue d'erreur generale
     */
    protected SFRInfoDialog errorDialog = null;

    /**
     * Constructor class
     * 
     * @param app
     */
    public ErrorDialogHelper(ActivityHost app) {
        // The activity must already be available here, because the dialog is built from it on the
        // next line.
        this.hostActivity = app.getActivity();

        errorDialog = new SFRInfoDialog(hostActivity);
        errorDialog.setTitle(R.string.error_title);
        errorDialog.setMessage("");
        errorDialog.setCancelable(false);
        errorDialog.setPositiveButton(0, null);
        errorDialog.setNegativeButton(R.string.alert_button_ok, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                errorDialog.dismiss();
            }
        });

    }

    /**
     * Display a dialog with the error message of the given code, or with extra when the code is not handled.
     * 
     * @param code
     * @param extra
     */
    public final void showError(int code, String extra) {
        // The constructor always creates the dialog, so this early return only happens if the
        // field was later set to null; nothing is shown then.
        if (errorDialog == null) {
            if (Constants.ZERO > 0) {
                String message = "showError cannot display : " + code;
            }
            return;
        }
        // Title and both buttons are set again on every call, so changes made to the shared dialog
        // between calls are undone before it is shown.
        errorDialog.setTitle(R.string.error_title);
        errorDialog.setPositiveButton(0, null);
        errorDialog.setNegativeButton(R.string.alert_button_ok, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                errorDialog.dismiss();
            }
        });

        // Example: showError(-2, "x") shows the SD card string and ignores extra; showError(5,
        // null) shows the service-unavailable string; showError(5, "Timeout") shows "Timeout" as
        // given.
        switch (code) {

            case -2:
                errorDialog.setMessageResId(R.string.file_insert_sdcard);
                break;

            case -1:
                errorDialog.setMessageResId(R.string.error_service_indisponible);
                break;

            default:
                if (extra == null) {
                    errorDialog.setMessageResId(R.string.error_service_indisponible);
                    if (Constants.ZERO >= 2) {
                        String message = "showError not handled id=" + code;
                    }
                } else {
                    errorDialog.setMessage(extra);
                }
                break;
        }
        // The same dialog instance is reused for every call rather than a new one per error.
        errorDialog.show();
    }
}
