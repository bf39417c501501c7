package com.welvelia.android.theme.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvelia.android.navigation.BaseNavigationApplication;
import com.welvelia.android.navigation.tracking.TrackingHelper;
import com.welvelia.android.alert.prefs.AlertEvents.ParticipateToastEvent;
import com.welvelia.android.theme.R;
import com.welvelia.android.compat.SdkVersion;

/**
 * Dialog inviting the user to participate<br>
 * <br>
 * The dialog is dismissed automatically after a timeout.
 */
public final class SFRParticipateDialog extends Dialog {
    /**
     * Empty string
     */
    protected static final String EMPTY = "";
    /**
     * Window animation available flag
     */
    public static final boolean hasWindowAnimations = SdkVersion.getSdkLevel() >= Build.VERSION_CODES.DONUT;
    /**
     * Context
     */
    private Context context;

    /**
     * Timeout flag
     */
    private boolean timedOut = false;

    /**
     * Confirmation flag
     */
    private boolean confirmed = false;

    /**
     * Handler for delayed tasks
     */
    Handler handler = new Handler();

    /**
     * Timeout task
     */
    private final class TimeoutRunnable implements Runnable {
        /**
         * Execute
         */
        public final void run() {
            // The task can fire after dismissal, so a dialog that is not showing is left alone.
            if (SFRParticipateDialog.this.isShowing()) {
                SFRParticipateDialog.this.timeout();
            }
        }
    }

    private TimeoutRunnable timeoutTask = new TimeoutRunnable();

    /**
     * Timeout in milliseconds
     */
    private int timeoutMillis = 5000;

    /**
     * Constructor
     * 
     * @param context
     *            Context
     */
    public SFRParticipateDialog(Context context) {
        this(context, R.style.sfrtheme_menu_dim_dialog);
        // Only this constructor keeps the context; dismiss casts it to Activity, so it must be an
        // Activity.
        this.context = context;
    }

    /**
     * Constructor
     * 
     * @param context
     *            Context
     * @param theme
     *            Theme
     */
    private SFRParticipateDialog(Context context, int theme) {
        super(context, theme);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Animation style
        if (hasWindowAnimations) {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.windowAnimations = R.style.sfrtheme_widget_participate_dialog_slideanim;
        }
        // Define dialog layout
        this.setContentView(R.layout.sfrtheme_menu_participate_toast);

        // Cancelable
        this.setCancelable(true);

        // Customize
        ((TextView) this.findViewById(R.id.sfrtheme_menu_participate_toast_text))
                .setText(Html.fromHtml(String.format(context.getString(R.string.sfrtheme_menu_participate_toast_text))));
        ((TextView) this.findViewById(R.id.sfrtheme_menu_participate_toast_action))
                .setText(Html.fromHtml(String.format(context.getString(R.string.sfrtheme_menu_participate_toast_action))));

        // Allow cancel on outside touch after a short delay
        this.handler.postDelayed(new Runnable() {
            public void run() {
                setCanceledOnTouchOutside(true);
            }
        }, 500);

    }

    /**
     * Set "timeout" flag and close dialog
     */
    public void timeout() {
        this.timedOut = true;
        this.dismiss();
    }

    /**
     * Add action listener
     * 
     * @param action
     *            Listener
     */
    public void setActionListener(View.OnClickListener action) {
        this.findViewById(R.id.sfrtheme_menu_participate_toast_actionbar).setOnClickListener(action);
    }

    /**
     * Set "confirmed" flag and dismiss dialog
     */
    public void confirm() {
        this.confirmed = true;
        this.dismiss();
    }

    /**
     * Dismiss dialog
     */
    @Override
    public void dismiss() {
        // Retrieves application from enclosing Activity
        BaseNavigationApplication app = (BaseNavigationApplication) ((Activity) this.context).getApplication();
        // Only unconfirmed closes are tracked: timeout is tracked as no answer, any other close as
        // a refusal.
        if (!this.confirmed) {
            if (this.timedOut) {
                // NO ANSWER
                TrackingHelper.trackScreen(app, ParticipateToastEvent.TIMEOUT_PARTICIPATE_TOAST);
            } else {
                // NON
                TrackingHelper.trackScreen(app, ParticipateToastEvent.DISMISS_PARTICIPATE_TOAST);
            }
        }
        // Removes the pending timeout so it cannot fire after this close.
        this.handler.removeCallbacks(this.timeoutTask);
        super.dismiss();
    }

    /**
     * Show dialog and define timeout
     */
    @Override
    public void show() {
        // A timeout of 0 disables auto-dismissal; the default closes after 5000 ms.
        if (this.timeoutMillis != 0) {
            this.handler.postDelayed(this.timeoutTask, this.timeoutMillis);
        }
        super.show();
    }
}
