/*
 * Receives application-manager module events and the init-check callback, tracks the
 * initialization state in shared flags, and shows progress, errors and questions either on host
 * panels or in the activity's dialog. onStatusChanged picks the mode: when the manager is running
 * it shows the main screen at once, and otherwise it registers this object as the view's
 * Continuation. onInitCheckDone records that the check completed and then shows the blocked error
 * or clears loading. onInitResumed can finish initialization only after that check has completed.
 * Every show method does nothing once the activity is finishing, uses the host's QuitPanel or
 * ProgressScreen in running mode, and otherwise builds the shared AppDialog on the UI thread,
 * setting dialogShowing, which onInitCheckDone reads. Subclasses supply only getBlockingMode.
 */
package com.welvelia.android.init;

import android.app.Activity;
import android.view.View;

import com.welvelia.android.appmanager.module.Module.ModuleId;
import com.welvelia.android.appmanager.module.ModuleEventListener;
import com.welvelia.android.appmanager.module.ModuleFactory.BlockingMode;
import com.welvelia.android.navigation.AppDialog;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.theme.status.QuitPanel;
import com.welvelia.android.util2.Constants;
import com.welvelia.android.identity.Prefs;

/**
 * Base abstract class for the screens handling application initialization.
 * 
 */
public abstract class AbstractInitPresenter implements ModuleEventListener, InitView.Continuation {
    protected final Activity activity;
    protected final InitView initView;

    /**
     * These flags are shared across the callbacks. appManagerRunning selects panel output or
     * dialog output; initCompleted records that onInitCheckDone ran; initDone marks loading as
     * cleared so onInitResumed does not repeat it; resumedByUser suppresses the blocked error;
     * dialogShowing is set by the dialog paths and cleared by their buttons.
     */
    protected boolean appManagerRunning = false;
    protected boolean initDone = false;
    protected boolean initCompleted = false;
    protected boolean resumedByUser = false;
    protected boolean dialogShowing = false;

    /**
     * Set to true in the constructor and never reassigned, so every "appManagerRunning &&
     * attached" test depends only on appManagerRunning.
     */
    private final boolean attached;

    public AbstractInitPresenter(final Activity activity, final InitView initView) {
        super();
        this.activity = activity;
        this.initView = initView;
        attached = true;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final InitView getInitView() {
        return this.initView;
    }

    /** Get the blocking mode used to decide whether a blocked application stops the initialization. */
    public abstract BlockingMode getBlockingMode();

    /*
     * Methods from ModuleEventListener
     */

    @Override
    public final void onStatusChanged(final boolean appManagerRunning) {
        if (Constants.LOG_LEVEL >= 4) {
            final String msg = "****** onAppMgrStart(" + appManagerRunning + ")";
        }
        // The view is told it is running whatever value arrives here; onFinished is what clears
        // it.
        this.appManagerRunning = appManagerRunning;
        this.initView.setAppManagerRunning(true);
        // Not running: register as continuation so the view calls onInitCheckDone when its own
        // check ends.
        if (this.appManagerRunning && this.attached) {
            // In running mode the main screen is shown immediately, and the host's progress screen
            // receives the updates forwarded by onProgress.
            this.initView.showMainScreen();
        } else {
            this.initView.setCallback(this);
        }
    }

    @Override
    public final void onProgress(final int percent, final ModuleId name, final String current) {
        if (Constants.LOG_LEVEL >= 4) {
            final String msg = "****** onAppMgrProgress(" + percent + "%, " + name.name() + ", " + current + ")";
        }
        // Progress is forwarded only in running mode; updates that arrive after
        // onStatusChanged(false) are dropped.
        if (this.attached && this.appManagerRunning) {
            // The two check modules pass an empty detail string so that only their percentage is
            // shown, while every other module also shows its current item text.
            switch (name) {
            case APP_MANAGER_INITIAL_CHECK_MODULE:
            case APP_MANAGER_FINAL_CHECK_MODULE:
                this.initView.getHost().getProgressScreen().setProgress(name, percent, "");
                break;
            default:
                this.initView.getHost().getProgressScreen().setProgress(name, percent, current);
            }
        }
    }

    @Override
    public final void onFinished() {
        // The view's running state is always cleared, but initialization is marked done here only
        // if onStatusChanged had reported running; otherwise completion goes through
        // onInitCheckDone.
        this.initView.setAppManagerRunning(false);
        if (this.appManagerRunning && this.attached) {
            this.initDone = true;
            this.initView.setLoading(false);
        }
    }

    /*
     * Continuation methods
     */

    @Override
    public final void onInitCheckDone() {
        // A stored blocked flag wins; with no stored value the default is true only when
        // getBlockingMode() is BLOCKING_FOR_INIT_APP_RESULT. A user who already resumed never gets
        // the error.
        final boolean shouldShowError = Prefs.getBoolean(this.activity,
                "com.welvelia.android.applicationmanageris.application.blocked",
                this.getBlockingMode() == BlockingMode.BLOCKING_FOR_INIT_APP_RESULT)
                && !this.resumedByUser;

        // Set before the branch so that a later onInitResumed can still finish initialization
        // after the error was shown. Example: blocked flag true and resumedByUser false shows the
        // error and leaves initDone false; then onInitResumed, with appManagerRunning false,
        // dismisses the dialog and clears loading.
        this.initCompleted = true;
        if (shouldShowError) {
            // The error is skipped while one of the dialogs built below is open, and it is not
            // retried from here.
            if (!this.dialogShowing) {
                this.initView.showInitError();
            }
        } else {
            this.initDone = true;
            this.initView.setLoading(false);
        }
    }

    /**
     * InitEventHandler calls this from onCommunicationCompleted. resumedByUser is set first, so an
     * onInitCheckDone that arrives later takes the non-error branch. The finishing branch needs
     * non-running mode, initDone false and initCompleted true; for example, false, false and true
     * dismisses the dialog and clears loading.
     */
    public final void onInitResumed() {
        this.resumedByUser = true;

        if ((!this.appManagerRunning || !this.attached)
                && !this.initDone && this.initCompleted) {
            this.initDone = true;
            this.initView.dismissDialog();
            this.initView.setLoading(false);
        }
    }


    /*
     * showMessage
     */
    public final void showMessage(final int message) {
        // Nothing is shown once the activity is finishing, and the other two show methods use the
        // same guard.
        if (this.activity.isFinishing()) {
            return;
        }
        // Running mode reuses the host's quit panel, whose button only finishes the activity.
        if (this.appManagerRunning && this.attached) {
            final QuitPanel quitPanel = this.initView.getHost().getQuitPanel();
            quitPanel.setMessage(message);
            quitPanel.showQuitButton(this.createFinishListener());
            quitPanel.reset();
            this.initView.getHost().showView(quitPanel);
        } else {
            // runOnUiThread runs the block at once on the UI thread and posts it from any other
            // thread, so the dialog is always built on the UI thread.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The open dialog is dismissed before the same AppDialog instance is
                    // reconfigured for this message.
                    AbstractInitPresenter.this.initView.dismissDialog();
                    final AppDialog dialog = AbstractInitPresenter.this.initView.getDialog();

                    dialog.reset();
                    dialog.setTitle(R.string.app_name);
                    dialog.setMessageResId(message);
                    dialog.setPositiveButton(R.string.init_btn_quit, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // On click the dialog is dismissed, dialogShowing is cleared so
                            // onInitCheckDone may show its error again, and this listener is
                            // detached from the reused dialog before the activity finishes.
                            dialog.dismiss();
                            AbstractInitPresenter.this.dialogShowing = false;
                            dialog.setPositiveButton(R.string.init_btn_quit, null);
                            AbstractInitPresenter.this.activity.finish();
                        }
                    });
                    // Because the dialog is not cancelable, it can only be closed through its
                    // button, which is where dialogShowing is cleared.
                    dialog.setCancelable(false);
                    AbstractInitPresenter.this.dialogShowing = true;
                    dialog.show();
                }
            });
        }
    }

    /**
     * Shows an error with a ok button, that when clicked quits the application.
     * 
     * @param message The error message to display.
     * @param listener The optional listener to notify when the ok button is pressed.
     */
    public final void showErrorWithQuit(final String message, final View.OnClickListener listener) {
        if (this.activity.isFinishing()) {
            return;
        }

        // In running mode the quit button runs the optional listener first and then finishes the
        // activity.
        if (this.appManagerRunning && this.attached) {
            final QuitPanel quitPanel = this.initView.getHost().getQuitPanel();
            quitPanel.setMessage(message);
            quitPanel.showQuitButton(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    AbstractInitPresenter.this.activity.finish();
                }
            });
            quitPanel.reset();
            this.initView.getHost().showView(quitPanel);
        } else {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The setup matches showMessage but uses a string message and the blacklist
                    // title; the caller's listener runs after the dismiss and before the activity
                    // finishes.
                    AbstractInitPresenter.this.initView.dismissDialog();
                    final AppDialog dialog = AbstractInitPresenter.this.initView.getDialog();

                    dialog.reset();
                    dialog.setTitle(R.string.in_blacklist_title);
                    dialog.setMessage(message);
                    dialog.setPositiveButton(R.string.init_btn_quit, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            dialog.dismiss();
                            AbstractInitPresenter.this.dialogShowing = false;
                            dialog.setPositiveButton(R.string.init_btn_quit, null);

                            if (listener != null) {
                                listener.onClick(v);
                            }

                            AbstractInitPresenter.this.activity.finish();
                        }
                    });
                    dialog.setCancelable(false);
                    AbstractInitPresenter.this.dialogShowing = true;
                    dialog.show();
                }
            });
        }

    }

    /**
     * Shows a dialog with 2 buttons: negative and positive.
     * 
     * @param dialogTitle The title of the dialog
     * @param message The message to show.
     * @param positiveLabel The label of the positive button.
     * @param positiveListener The optional listener of the positive button (may be null).
     * @param negativeLabel The label of the negative button.
     * @param negativeListener The optional listener of the negative button (may be null).
     */
    public final void showTwoButtonDialog(final int dialogTitle, final String message, final int positiveLabel, final View.OnClickListener positiveListener, final int negativeLabel, final View.OnClickListener negativeListener) {
        if (this.activity.isFinishing()) {
            return;
        }

        if (this.appManagerRunning && this.attached) {
            // Running mode hands both labels and listeners to the progress screen; no dialog is
            // built, so dialogShowing is left unchanged.
            this.initView.getHost().getProgressScreen().showMessage(message, positiveLabel, positiveListener, negativeLabel, negativeListener);
        } else {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AbstractInitPresenter.this.initView.dismissDialog();
                    final AppDialog dialog = AbstractInitPresenter.this.initView.getDialog();

                    dialog.reset();
                    dialog.setTitle(dialogTitle);
                    dialog.setMessage(message);

                    dialog.setNegativeButton(positiveLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Each button dismisses the dialog, clears dialogShowing and detaches
                            // its own listener before it calls the caller's optional listener, so
                            // the flag is already false when that listener runs.
                            dialog.dismiss();
                            AbstractInitPresenter.this.dialogShowing = false;
                            dialog.setNegativeButton(positiveLabel, null);
                            if (positiveListener != null) {
                                positiveListener.onClick(v);
                            }
                        }
                    });
                    dialog.setPositiveButton(negativeLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            dialog.dismiss();
                            AbstractInitPresenter.this.dialogShowing = false;
                            dialog.setPositiveButton(negativeLabel, null);
                            if (negativeListener != null) {
                                negativeListener.onClick(v);
                            }
                        }
                    });

                    // Not cancelable, so every way out goes through one of the two buttons.
                    dialog.setCancelable(false);
                    AbstractInitPresenter.this.dialogShowing = true;
                    dialog.show();
                }
            });
        }

    }

    /**
     * Create the {@link View.OnClickListener} that will finish {@link #activity} when raised
     * 
     * @return The finish {@link View.OnClickListener}
     */
    public final View.OnClickListener createFinishListener() {
        // The listener ignores its view and finishes the activity. showMessage uses it as the quit
        // action, and InitEventHandler.onBadTime uses it as well.
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AbstractInitPresenter.this.activity.finish();
            }
        };
    }

}
