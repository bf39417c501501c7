package com.welvelia.android.applicationmanager.task;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Xml;

import com.welvelia.android.alert.prefs.AlertEvents.AppInitEvent;
import com.welvelia.android.h.initapp.InitAppManager;
import com.welvelia.android.appinit.model.InitResponse;
import com.welvelia.android.appinit.model.InitResponse.ConfParam;
import com.welvelia.android.appinit.model.InitResponse.Poll;
import com.welvelia.android.appinit.model.InitResponse.PollType;
import com.welvelia.android.appinit.model.MessagesHolder;
import com.welvelia.android.appinit.model.ParamsHolder;
import com.welvelia.android.appinit.parser.InitAppV2Handler;
import com.welvelia.android.appmanager.module.EventName;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.appmanager.module.ModuleException;
import com.welvelia.android.appmanager.module.ModuleName;
import com.welvelia.android.appmanager.module.ModuleResult;
import com.welvelia.android.appmanager.util.AppManagerPreferences;
import com.welvelia.android.identity.Prefs;
import com.welvelia.android.ads.AdServiceException;

import java.util.List;

import org.xml.sax.SAXException;

/**
 * Runs the init request, maps the server check result into an UpgradeConfig, then fires events for
 * the UI in order: connectivity, communication OK or KO, configuration, device lists or upgrade,
 * messages. When a dialog event was fired, execute blocks in awaitSignal until handleEvent
 * releases it.
 */
public class UpgradeModule extends Module
{
    /*
	 * >>>>> Events
	 */

    public static final EventName connectivityOkEvent = new EventName("CONNECTIVITY_OK");

    public static final EventName communicationOkEvent = new EventName("COMMUNICATION_WITH_SERVER_COMPLETED_OK");

    public static final EventName communicationKoEvent = new EventName("COMMUNICATION_WITH_SERVER_COMPLETED_KO");

    public static final EventName configurationReceivedEvent = new EventName("CONFIGURATION_DATA_RECEIVED");

    public static final EventName messagesReceivedEvent = new EventName("MESSAGES_RECEIVED");

    public static final EventName deviceBlackListEvent = new EventName("DEVICE_IN_BLACK_LIST");

    public static final EventName deviceGreyListEvent = new EventName("DEVICE_IN_GREY_LIST");

    public static final EventName writeFirstTimeLaunchEvent = new EventName("WRITE_FIRST_TIME_LAUNCH");

    public static final EventName newVersionMandatoryEvent = new EventName("NEW_VERSION_MANDATORY");

    public static final EventName newVersionOptionalEvent = new EventName("NEW_VERSION_OPTIONAL");

    public static final EventName upgradeContinueEvent = new EventName("UPGRADE_CONTINUE_EXECUTION");

    public static final EventName upgradeStopEvent = new EventName("UPGRADE_STOP_EXECUTION");

    /*
     * <<<<<
     */

    /*
	 * >>>>> Dialog Buttons
	 */

    public static final ModuleName upgradeMandatoryPositive = new ModuleName("DIALOG_TYPE_UPGRADE_MANDATORY_POSITIVE");
    public static final ModuleName upgradeMandatoryNegative = new ModuleName("DIALOG_TYPE_UPGRADE_MANDATORY_NEGATIVE");
    public static final ModuleName upgradeOptionalPositive = new ModuleName("DIALOG_TYPE_UPGRADE_OPTIONAL_POSITIVE");
    public static final ModuleName upgradeOptionalNegative = new ModuleName("DIALOG_TYPE_UPGRADE_OPTIONAL_NEGATIVE");
    public static final ModuleName blackListedNegative = new ModuleName("DIALOG_TYPE_BLACK_LISTED_NEGATIVE");
    public static final ModuleName greyListedUsagePositive = new ModuleName("DIALOG_TYPE_GREY_LISTED_USAGE_POSITIVE");
    public static final ModuleName greyListedUsageNegative = new ModuleName("DIALOG_TYPE_GREY_LISTED_USAGE_NEGATIVE");
    public static final ModuleName noNetworkExit = new ModuleName("DIALOG_TYPE_NO_NETWORK_AVAILABLE_EXIT");

    /*
     * <<<<<
     */

    /**
     * First option passed to the server connection
     */
    private boolean forceFetch;

    /**
     * Third option passed to the server connection
     */
    private boolean uploadSessions;

    /**
     * True if the server answer must not be handled
     */
    private boolean offline = false;

    /*
     * *****************************************************************************************************************
     * Module specific methods (overrides)
     * *****************************************************************************************************************
     */

    protected UpgradeModule()
    {
        // Passes no id, version, uid or listener to Module.
        super(null, 0, null, null);
    }

    @Override
    public final boolean checkPreconditions() throws ModuleException
    {
        return true;
    }

    @Override
    public final void initialize()
    {
        // A fresh UpgradeConfig on each initialize, so flags from an earlier run never carry over
        // into execute.
        this.config = new UpgradeConfig();
    }

    @Override
    public final void execute()
    {
        try
        {
            // First pass signal : does the communication with the server is OK ?
            boolean initStatus = true;
            // Offline is passed to the connection as its second option; when it is true the answer
            // is not examined and initStatus stays true, so the success path runs with no server
            // data.
            boolean connected = getAppManager().getStateStore().connectWithOptions(getAppManager().getWebService(),
                    this.forceFetch, this.offline, this.uploadSessions);

            // Result is that we had a comm. error... we will consider it's OK
            // but we also did not get any
            // information from the server, so we will consider we are NOT
            // initialized !
            if (!this.offline)
            {
                // A failed connection marks the config initialized but leaves initStatus false,
                // which routes to handleInitFailure.
                if (connected)
                {
                    // Fire the first event to entice the UI
                    fireEvent(connectivityOkEvent, null);

                    // Handle the result
                    // Check what we got !
                    boolean resultOk = true;

                    // Only a version 2 answer carries checkResult; any other version sets resultOk
                    // false and is treated like a communication error.
                    if (InitAppManager.getInitAppType() == AppInitEvent.INIT_APP_V2)
                    {
                        // Only compatible with the version 2 of the answer
                        // Checks the response !
                        InitResponse.CheckResult check = getAppManager().getStateStore().getResponse().check;

                        // Possible error situation
                        if (check == null)
                        {
                            // Failure, but the configuration is not flagged as initialized
                            initStatus = false;
                        }
                        else
                        {

                            // Makes several parsing to identify current situation
                            if (check.action.equals("OK"))
                            {
                                // Each status test below writes its flag whether or not it
                                // matches, so exactly one of isOk, shouldWork, notCompatible or
                                // upgradeAvailable ends up true for a known status, and none for
                                // an unknown one. The equals calls assume status is non-null; a
                                // null throws and lands in the outer catch.
                                this.config.isOk = true;
                                this.config.okDetail = check.message;
                            }
                            else
                            {
                                this.config.isOk = false;
                            }

                            if (check.action.equals("SHOULD_WORK"))
                            {
                                this.config.shouldWork = true;
                                this.config.shouldWorkMessage = check.message;
                            }
                            else
                            {
                                this.config.shouldWork = false;
                            }

                            if (check.action.equals("NOT_COMPATIBLE"))
                            {
                                this.config.notCompatible = true;
                                this.config.notCompatibleMessage = check.message;
                            }
                            else
                            {
                                this.config.notCompatible = false;
                            }

                            if (check.action.equals("MUST_UPGRADE") || check.action.equals("SHOULD_UPGRADE"))
                            {
                                // Both upgrade statuses keep the URL, which openUpgradeUrl later
                                // opens.
                                this.config.upgradeAvailable = true;
                                this.config.upgradeUrl = check.url;

                                if (check.action.equals("MUST_UPGRADE"))
                                {
                                    this.config.upgradeMandatory = true;
                                    this.config.mandatoryMessage = check.message;

                                }
                                else
                                {
                                    this.config.upgradeMandatory = false;
                                    this.config.optionalMessage = check.message;
                                    // Only the optional case keeps detail; shouldShowPopup uses it
                                    // to decide whether the optional dialog appears again.
                                    this.config.upgradeDetail = check.countInteraction;
                                }
                            }
                            else
                            {
                                // One need to allow handling, but beware of those values
                                this.config.upgradeAvailable = false;
                            }
                        }
                    }
                    else
                    {
                        resultOk = false;
                    }

                    // Reached only when the answer version is not 2.
                    if (!resultOk)
                    {
                        // Means we got an error, but as pointed out upper, we will consider it's just a communication
                        // error... so we signal it !
                        this.config.initialized = true; // It's OK..
                        initStatus = false; // ... but the info is not there !
                    }
                }
                else
                {
                    this.config.initialized = true;
                    initStatus = false;
                }
            }

            // Signals all is OK
            if (initStatus)
            {
                // Fired before any configuration or dialog event, so listeners see communication
                // success first.
                this.fireEvent(communicationOkEvent, getAppManager().isActive());

                if (!this.offline)
                {
                    // First import config data if available
                    // Check what we got !
                    if (InitAppManager.getInitAppType() == AppInitEvent.INIT_APP_V2)
                    {
                        // And the list of configuration parameters
                        List<ConfParam> confparams = getAppManager().getStateStore().getResponse().configs;
                        // confParams is assumed non-null here; an empty list fires no
                        // configuration event.
                        if (confparams.size() > 0)
                        {
                            this.fireEvent(configurationReceivedEvent, new ParamsHolder(confparams));
                        }
                    }

                    // Checks for user details
                    if (this.config.isOk)
                    {
                        // First time launch
                        getAppManager().enablePersistState();
                        // For an OK device the first launch is written at once; a grey-listed
                        // device writes it only after the user accepts, in handleEvent.
                        fireEvent(writeFirstTimeLaunchEvent);

                        // Handle the case of dialog to show up upon upgrade
                        handleUpgradeState();
                    }
                    else if (this.config.notCompatible)
                    {
                        // Tracking is only done when the context is an Activity, never from a
                        // non-Activity context.
                        if (getAppManager().getContext() instanceof Activity)
                        {
                            getAppManager().getTracker().trackEvent("init_app_v2", "success",
                                    deviceBlackListEvent.toString());
                        }
                        // To blacklisted device as a dialog
                        fireEvent(deviceBlackListEvent, this.config.notCompatibleMessage,
                                getAppManager().isActive());
                        // A black-listed device always gets a dialog, so execute will wait for the
                        // user's answer.
                        this.dialogShown = true;
                    }
                    else
                    {
                        // Grey list : more options, show pop up only for normal
                        // mode
                        if (getAppManager().isActive() && this.config.shouldWork)
                        {
                            if (getAppManager().getContext() instanceof Activity)
                            {
                                getAppManager().getTracker().trackEvent("init_app_v2",
                                        "success", deviceGreyListEvent.toString());

                            }
                            fireEvent(deviceGreyListEvent, this.config.shouldWorkMessage,
                                    getAppManager().isActive());
                            // The grey-list dialog is shown only on a normal launch; otherwise the
                            // flow goes on as if upgrade handling were normal.
                            this.dialogShown = true;
                        }
                        else
                        {
                            // Cool, we can continue the normal flow
                            handleUpgradeState();
                        }
                    }

                    // Compute the list of messages if needed
                    if (getAppManager().getStateStore().getResponse().messagesUrl != null)
                    {
                        // Possibly we need to grab the additional information...
                        String url = getAppManager().getStateStore().getResponse().messagesUrl;
                        // Only values starting with "http" are fetched; anything else leaves the
                        // messages from the first answer as they were.
                        if (url != null && url.startsWith("http"))
                        {
                            // A URL present, proceed !
                            try
                            {
                                String body = getAppManager().getWebService().downloadString(url);
                                // Avoid NPEs !!!!
                                if (body != null)
                                {
                                    // Use a specific handler for parsing
                                    InitAppV2Handler handler = new InitAppV2Handler();
                                    // A second version 2 document is parsed and only its messages
                                    // replace those of the first response; other fields are kept.
                                    Xml.parse(body, handler);

                                    InitResponse response = handler.getResponse();
                                    // Replaces the elements...
                                    getAppManager().getStateStore().getResponse().messages = response.messages;

                                    // And fires the news
                                    MessagesHolder mh = new MessagesHolder(getAppManager().getStateStore()
                                            .getResponse().messages);
                                    // Fetch and parse failures are swallowed, so a message error
                                    // never turns a successful init into a failure.
                                    fireEvent(messagesReceivedEvent, mh);
                                }
                            }
                            catch (AdServiceException ase)
                            {
                            }
                            catch (SAXException e)
                            {
                            }
                        }
                    }
                }

                // Signals the module is OK now !
                this.initialized = true;

                // NPS x & y detection...
                List<Poll> nps = getAppManager().getStateStore().getResponse().polls;
                // Keeps the values of the first two NPS polls in list order; other poll types are
                // skipped. A poll whose value is 0 does not fill its slot, so the next NPS poll
                // takes it. With values 5, 12, 20 the saved pair is 5 and 12; with none it is 0
                // and 0.
                if (nps != null)
                {
                    // Stores only the first two NPS values
                    int x = 0;
                    int y = 0;
                    for (int i = 0; i < nps.size(); i++)
                    {
                        if (nps.get(i).type == PollType.NPS)
                        {
                            if (x == 0)
                            {
                                x = nps.get(i).count;
                            }
                            else
                            {
                                if (y == 0)
                                {
                                    y = nps.get(i).count;
                                }
                            }
                        }
                    }
                    // Saved even when no NPS poll is present, which resets both counters to 0.
                    AppManagerPreferences.saveNpsCounters(getAppManager().getContext(), x, y);
                }
            }
            else
            {
                handleInitFailure();
            }
        }
        catch (Throwable t)
        {
            // Any exception, including one from a missing response, goes to the same failure path
            // as a failed connection.
            handleInitFailure();
        }

        // Do not forget to await if dialog shown
        if (this.dialogShown)
        {
            // Must run after every branch that may set dialogShown, including handleInitFailure.
            super.awaitSignal();
        }
    }

    @Override
    public final void complete()
    {

    }

    public final ModuleResult getResult()
    {
        // Only the success path sets this, so a failure always gives ERROR.
        if (this.initialized)
        {
            return new ModuleResult(ModuleResult.ResultCode.OK);
        }
        else
        {
            return new ModuleResult(ModuleResult.ResultCode.ERROR);
        }
    }

    @Override
    public final void handleEvent(final ModuleName pButtonName, Object... pParams)
    {
        Context context = getAppManager().getContext();

        // Call back to handle the dialog events
        super.handleEvent(pButtonName, pParams);

        // Buttons are matched by identity against the static ModuleName instances, so only those
        // exact objects are recognised.
        if (pButtonName == upgradeMandatoryPositive)
        {
            // Positive means acknowledged, and open the store
            // They could not log in from then on
            Prefs.putBoolean(context, "com.welvelia.android.applicationmanageris.application.blocked", true);
            // Opening the URL also fires the stop event, so the app leaves after the store is
            // launched.
            openUpgradeUrl();
        }
        else if (pButtonName == upgradeMandatoryNegative)
        {
            // They could not log in from then on
            Prefs.putBoolean(context, "com.welvelia.android.applicationmanageris.application.blocked", true);
            // And we get off
            sendUpgradeStop();
        }
        else if (pButtonName == upgradeOptionalPositive)
        {
            // Upgrade and only upgrade after this
            // They could not log in from then on
            Prefs.putBoolean(context, "com.welvelia.android.applicationmanageris.application.blocked", true);
            openUpgradeUrl();
        }
        else if (pButtonName == upgradeOptionalNegative)
        {
            // They can log in from now on
            Prefs.putBoolean(context, "com.welvelia.android.applicationmanageris.application.blocked", false);
            // Counts refusals of the optional upgrade, then lets execute resume.
            AppManagerPreferences.incrementPopupCount(context);
            // And we get on
            this.fireEvent(upgradeContinueEvent, null);
            signalAll();
        }
        else if (pButtonName == blackListedNegative)
        {
            // They could not log in from then on
            Prefs.putBoolean(context, "com.welvelia.android.applicationmanageris.application.blocked", true);
            // And we get off
            sendUpgradeStop();
        }
        else if (pButtonName == greyListedUsagePositive)
        {
            // Write the first launch thing if and only if we say ok !
            getAppManager().enablePersistState();
            // The grey-list acceptance writes first launch here, then goes through the upgrade
            // check as an OK device would.
            fireEvent(writeFirstTimeLaunchEvent);

            this.handleUpgradeState();
        }
        else if (pButtonName == greyListedUsageNegative)
        {
            // They could not log in from then on
            AppManagerPreferences.setLoginEnabled(context, false);
            // And we get off
            sendUpgradeStop();
        }
        else if (pButtonName == noNetworkExit)
        {
            // If there is no network, just close !
            sendUpgradeStop();
        }
        else
        {
            // Any other button just releases a waiting execute.
            signalAll();
        }
    }

    /**
     * Called in case of initialization failure (general catch clause)
     */
    private void handleInitFailure()
    {
        // Failure is tracked only from an Activity context.
        if (getAppManager().getContext() instanceof Activity)
        {
            Application app = ((Activity)getAppManager().getContext()).getApplication();
            if (app instanceof Application)
            {
                getAppManager().getTracker().trackEvent("init_app_v2", "failure",
                        communicationKoEvent.toString());
            }
        }

        // Since there is an error, we won't signal anything else as a module !
        fireEvent(communicationKoEvent, getAppManager().isActive());

        // Dialog if in activity
        // If internal launch : nothing would happen, they will retry initializing
        // If normal launch : show something, and the module will handle the events !
        if (getAppManager().isActive() && !this.initFailed)
        {
            // The dialog wait applies only on a normal launch and only while initFailed is false.
            this.dialogShown = true;
        }
    }

    /*
     * *****************************************************************************************************************
     * Utility methods
     * *****************************************************************************************************************
     */

    /**
     * Called when the upgrade state has been computed to take action or display a dialog
     */
    private void handleUpgradeState()
    {
        // Signal global events
        // Communicate the dialog to the UI
        if (this.config.upgradeAvailable)
        {
            // The mandatory dialog is always shown; the optional one only when shouldShowPopup
            // allows.
            if (this.config.upgradeMandatory)
            {
                if (getAppManager().getContext() instanceof Activity)
                {
                    // Upgrade
                    getAppManager().getTracker().trackEvent("init_app_v2", "success",
                            newVersionMandatoryEvent.toString());
                }

                fireEvent(newVersionMandatoryEvent, this.config.mandatoryMessage,
                        getAppManager().isActive());
                this.dialogShown = true;
            }
            else
            {
                if (getAppManager().getContext() instanceof Activity)
                {
                    // Upgrade
                    getAppManager().getTracker().trackEvent("init_app_v2", "success",
                            newVersionOptionalEvent.toString());
                }

                // When the optional popup is not allowed, no signal is sent; this depends on
                // dialogShown staying false so execute does not block.
                if (AppManagerPreferences.shouldShowPopup(getAppManager().getContext(),
                        this.config.upgradeDetail))
                {
                    // Will signal to be run, nothing else
                    fireEvent(newVersionOptionalEvent, this.config.optionalMessage,
                            getAppManager().isActive());
                    this.dialogShown = true;
                }
            }
        }
        else
        {
            // Signal global events
            Prefs.putBoolean(getAppManager().getContext(),
                    "com.welvelia.android.applicationmanageris.application.blocked", false);

            // With no upgrade the blocked flag is cleared and the waiting execute released.
            if (getAppManager().getContext() instanceof Activity)
            {
                getAppManager().getTracker().trackEvent("init_app_v2", "success", null);
            }

            // And default behavior
            signalAll();
        }
    }

    /**
     * Opens the upgrade URL of the app
     */
    private void openUpgradeUrl()
    {
        // Errors from a null or unusable URL are swallowed; the stop event is sent anyway.
        try
        {
            // Open market if available
            Uri uri = Uri.parse(this.config.upgradeUrl);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The context may not be an Activity, so the intent needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppManager().getContext().startActivity(intent);
        }
        catch (Exception e)
        {
            // Nothing to do if the URL cannot be opened
        }

        sendUpgradeStop();
    }

    /**
     * Closes the app if needed by the server configuration
     */
    private void sendUpgradeStop()
    {
        // Goes away !
        fireEvent(upgradeStopEvent, null);
    }

    /*
     * *****************************************************************************************************************
     * Configuration data object
     * *****************************************************************************************************************
     */
    protected static final class UpgradeConfig
    {

        /**
         * Is initialization complete ?
         */
        public boolean initialized = false;

        /*
         * Check Result for all init requests
         */

        public String okMessage = null;

        /**
         * Set from the check status only on a version 2 answer; all stay false otherwise.
         */
        public boolean isOk = false;

        public String okDetail = null;

        public boolean notCompatible = false;

        public String notCompatibleMessage = null;

        public boolean shouldWork = false;

        public String shouldWorkMessage = null;

        public boolean upgradeAvailable = false;

        public boolean upgradeMandatory = false;

        public String mandatoryMessage = null;

        public String optionalMessage = null;

        public String upgradeDetail = null;

        public String upgradeUrl = null;

    }

    /**
     * Specific UpgradeConfig
     */
    private UpgradeConfig config;

    /**
     * True once the server answer has been handled
     */
    private boolean initialized;

    /**
     * Init failure states
     */
    private boolean initFailed;

    /**
     * True if a dialog was shown and the module must wait for it
     */
    private boolean dialogShown;
}
