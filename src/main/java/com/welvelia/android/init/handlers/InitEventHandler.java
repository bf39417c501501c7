/*
 * Turns application-manager module events into presenter screens and posts the user's answers back
 * to the ApplicationManager as module events. Most popup methods take the caller's message or,
 * when it is null, a resource text formatted with the app name, and pass it to showTwoButtonDialog
 * or showErrorWithQuit. Each button listener there posts the matching positive or negative event.
 * A completed server communication resumes initialization through presenter.onInitResumed, and the
 * upgrade continue and stop events dismiss the dialog or move to the next screen. All fields are
 * fixed at construction, so the handler keeps no changing state.
 */
package com.welvelia.android.init.handlers;

import android.app.Activity;
import android.view.View;

import com.welvelia.android.appinit.model.MessagesHolder;
import com.welvelia.android.appinit.model.ParamsHolder;
import com.welvelia.android.appinit.model.InitResponse.MessageItem;
import com.welvelia.android.appmanager.ApplicationManager;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.appmanager.module.listener.ActionModuleListener;
import com.welvelia.android.applicationmanager.task.AppManagerCompatibilityModule;
import com.welvelia.android.applicationmanager.task.TimeCheckModule;
import com.welvelia.android.init.AbstractInitPresenter;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.util2.Constants;

import java.text.SimpleDateFormat;

/**
 * Handler presenting popups for initialization.
 * 
 */
public final class InitEventHandler extends ActionModuleListener {

    /**
     * Shows every popup and resumes initialization through onInitResumed.
     */
    protected final AbstractInitPresenter presenter;
    /**
     * Receives the module events posted from the button listeners.
     */
    protected final ApplicationManager controller;

    protected final Activity activity;
    protected final String appName;

    /**
     * Always true, so the error branch in onCommunicationCompleted can never run and every call
     * resumes.
     */
    protected final boolean firstLaunch;

    /**
     * Construct a new {@code InitEventHandler} attached to {@code presenter} and using {@code controller} to fire events.
     * 
     * @param presenter The presenter used to show the popups.
     * @param controller The controller used to fire events from the UI.
     */
    public InitEventHandler(final AbstractInitPresenter presenter, final ApplicationManager controller) {
        super();
        this.presenter = presenter;
        this.controller = controller;

        this.activity = presenter.getActivity();
        // Resolved once here and then passed as a format argument to each fallback message.
        this.appName = this.activity.getResources().getString(R.string.app_name);

        this.firstLaunch = true;
    }


    /*
     * ActionModuleListener
     */

    @Override
    public final void onBadTime() {
        // The device's current clock, formatted with the day name, day, month name, year and
        // 24-hour time in the default locale, is inserted into the message.
        final String badTime = new SimpleDateFormat("EEE dd MMM yyyy HH:mm:ss").format(Long.valueOf(System.currentTimeMillis()));
        final String message = this.activity.getResources().getString(R.string.event_bad_time, badTime, this.appName);

        // Continue posts badTimeContinueEvent to the controller, while quit only finishes the
        // activity and posts nothing.
        this.presenter.showTwoButtonDialog(R.string.app_name, message,
                R.string.init_btn_continue, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        InitEventHandler.this.controller.postEvent(TimeCheckModule.badTimeContinueEvent);
                    }
                },
                R.string.init_btn_quit, this.presenter.createFinishListener()
                );
    }

    @Override
    public final void onCommunicationCompleted(final boolean isSuccess, final boolean duringFirstLaunch) {
        if (Constants.LOG_LEVEL >= 4) {
            final String msg = "****** onInitAppCommunicationWithServerCompleted(isSuccess=" + isSuccess + ", duringFirstLaunch=" + duringFirstLaunch + ")";
        }

        if (!isSuccess && duringFirstLaunch && !this.firstLaunch) {
            // Show error screen
            this.presenter.showMessage(R.string.event_default_text);
        } else {
            // For example, isSuccess=false with duringFirstLaunch=true still comes here, which
            // marks the user as resumed and can clear loading once the init check has completed.
            this.presenter.onInitResumed();
        }

    }

    @Override
    public final void onDeviceBlackListed(final String message) {
        // A null message falls back to device_in_blacklist with the app name. The listener posts
        // blackListedNegativeDialog, and showErrorWithQuit then finishes the activity after it.
        this.presenter.showErrorWithQuit(
                message == null ? this.activity.getResources().getString(R.string.device_in_blacklist, this.appName) : message,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Send cancel event.
                                InitEventHandler.this.controller.postEvent(AppManagerCompatibilityModule.blackListedNegativeDialog);
                            }
                        });
    }

    @Override
    public final void onNewVersionMandatory(final String message) {
        // Install posts upgradeMandatoryPositiveDialog and quit posts
        // upgradeMandatoryNegativeDialog; neither button finishes the activity itself.
        this.presenter.showTwoButtonDialog(R.string.event_init_update_title,
                message != null ? message : this.activity.getResources().getString(R.string.update_message_mandatory, this.appName),
                        R.string.init_btn_install, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Send install event.
                                InitEventHandler.this.controller.postEvent(AppManagerCompatibilityModule.upgradeMandatoryPositiveDialog);
                            }
                        }, R.string.init_btn_quit, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Send cancel event.
                                InitEventHandler.this.controller.postEvent(AppManagerCompatibilityModule.upgradeMandatoryNegativeDialog);
                            }
                        });
    }

    @Override
    public final void onNewVersionOptional(final String message) {
        // Optional update: rejecting dismisses the dialog and posts the reject event.
        this.presenter.showTwoButtonDialog(R.string.event_init_update_title,
                message != null ? message : this.activity.getResources().getString(R.string.update_message_optional, this.appName),
                        R.string.init_btn_install, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Send install event.
                                InitEventHandler.this.controller.postEvent(AppManagerCompatibilityModule.upgradeOptionalPositiveDialog);
                            }
                        },
                        R.string.init_btn_reject, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                InitEventHandler.this.presenter.getInitView().dismissDialog();
                                // Send reject event.
                                InitEventHandler.this.controller.postEvent(AppManagerCompatibilityModule.upgradeOptionalNegativeDialog);
                            }
                        }
                );
    }

    @Override
    public final void onUpgradeContinue() {
        // Only the init view's dialog is dismissed, and nothing is posted back to the controller.
        this.presenter.getInitView().dismissDialog();

    }

    @Override
    public final void onPreconditionFailed(final Module module) {
        // Nothing to do.
    }

    @Override
    public final void onDeviceGreyListed(final String message) {
        if (Constants.LOG_LEVEL >= 4) {
            final String msg = "****** showInitAppDeviceInGreyListAtFirstLaunchDialog(" + message + ")";
        }
        // A null message falls back to device_unknown with the app name; continue posts
        // greyListedUsagePositiveDialog and quit posts the negative grey-list event.
        this.presenter.showTwoButtonDialog(R.string.app_name,
                message != null ? message : this.activity.getResources().getString(R.string.device_unknown, this.appName),
                        R.string.init_btn_continue, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                InitEventHandler.this.controller.postEvent(AppManagerCompatibilityModule.greyListedUsagePositiveDialog);
                            }
                        },
                        R.string.init_btn_quit, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Send cancel event.
                                InitEventHandler.this.controller.postEvent(AppManagerCompatibilityModule.greyListedUsageNegativeDialog);
                            }
                        }
                );
    }

    @Override
    public final void onUpgradeStop() {
        // Goes straight to the next screen without dismissing any open dialog.
        this.presenter.getInitView().showNextScreen();
    }

    @Override
    public final void onConfigurationReceived(final ParamsHolder paramsConf) {
        // The received parameters are only iterated and are not stored or applied here.
        final ParamsHolder.ParamsMap params = paramsConf.getParams();
        for (final String key : params.keySet()) {
            final String value = params.get(key);
            if (Constants.LOG_LEVEL >= 4) {
                final String msg = "New Configuration found : " + key + " / " + value;
            }
        }
    }

    @Override
    public final void onMessagesReceived(final MessagesHolder msgHolder) {
        // The messages are only iterated and are neither shown nor stored here.
        for (final MessageItem messageItem : msgHolder.getMessages()) {
            if (Constants.LOG_LEVEL >= 4) {
                final String msg = "New Message found : " + messageItem.toString();
            }
        }
    }

}
