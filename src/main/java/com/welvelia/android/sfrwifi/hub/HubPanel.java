/*
 * Drives the WiFi hub screen and starts, pauses and stops the connection service from it. The
 * constructor inflates and wires the views, then calls resume, which registers the panel as a
 * service listener and either starts the service or replays its current state. onStateChanged maps
 * each state to a status text, icon, button label and visibilities, records it in currentState and
 * starts or cancels 25-second timeouts for association and authentication. The action button's
 * click is dispatched on its current label, so labels set there decide the next action. suspend
 * and detach cancel both timers and release the WiFi lock.
 */
package com.welvelia.android.sfrwifi.hub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.SFRWiFiApplication;
import com.welvelia.android.sfrwifi.SFRWiFiMain;
import com.welvelia.android.sfrwifi.modules.ServiceStateLogger;
import com.welvelia.android.sfrwifi.service.ServiceListener;
import com.welvelia.android.sfrwifi.service.SFRWiFiService;
import com.welvelia.android.sfrwifi.service.state.WiFiInternetNotCheckedState;
import com.welvelia.android.sfrwifi.service.state.WiFiInternetCheckingState;
import com.welvelia.android.sfrwifi.service.state.WiFiInternetCheckedState;
import com.welvelia.android.sfrwifi.service.state.WiFiDisabledState;
import com.welvelia.android.sfrwifi.service.state.WiFiEnablingState;
import com.welvelia.android.sfrwifi.service.state.State;
import com.welvelia.android.sfrwifi.service.state.NotStartedState;
import com.welvelia.android.sfrwifi.service.state.WiFiConnectedState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiConnectedState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiAuthentFailedState;
import com.welvelia.android.sfrwifi.service.state.StartState;
import com.welvelia.android.sfrwifi.service.state.AirplaneModeDisablingState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiAuthentifyingState;
import com.welvelia.android.sfrwifi.service.state.AirplaneModeEnabledState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiAlreadyAuthentifiedState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiFailedTryWithAnotherHotspotState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiInRangeState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiAuthentifiedState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiOutCoverageState;
import com.welvelia.android.theme.actionbar.internal.widget.IcsProgressBar;
import com.welvelia.android.theme.widget.SFRButton;
import com.welvelia.android.theme.widget.SFRInfoDialog;
import com.welvelia.android.theme.widget.SFRTextView;
import com.welvelia.android.util2.Constants;
import com.welvelia.android.identity.Prefs;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer callbacks run on a java.util.Timer background thread, so every view change they make is
 * posted through activity.runOnUiThread.
 */
final public class HubPanel implements ViewProvider, ServiceListener {

    /**
     * Shared by both the association and the authentication timeout: 25000 ms is 25 seconds from
     * the moment a timer is scheduled. Being static, it is one value for every HubPanel instance.
     */
    private static int timeoutMs = 25000;

    // Main activity
    final SFRWiFiMain activity;

    // View structure
    private View rootView;

    // For progress bar animation when searching
    IcsProgressBar progressBar = null;

    // Console view
    LinearLayout consoleLayout = null;
    /**
     * Its visibility is decided once in the constructor from two identity preferences and never
     * changed afterwards in this class.
     */
    private LinearLayout loginLinkContainer = null;

    // Allow to display the status and run the main action
    ImageView statusImage = null;
    /**
     * Besides showing the status, its text is compared in onStateChanged to detect the first entry
     * into the checked screen.
     */
    SFRTextView statusText = null;
    /**
     * Opens a dialog showing infoMessage as it is at click time. Error screens that set a message
     * make it visible, and progress screens hide it.
     */
    ImageView infoButton = null;

    // Signal level
    private ImageView levelImage = null;
    /**
     * Filled by the same level-to-label mapping in both onStatusChanged and onStateChanged, as
     * "ssid + level label".
     */
    private SFRTextView levelText = null;

    // Info message
    String infoMessage = "";

    // Navigation links
    private SFRTextView loginLink = null;    
    /**
     * loginLink, widgetLink and mapLink act as a tab bar: each click handler selects exactly one
     * of the three and clears the other two.
     */
    private SFRTextView widgetLink = null;
    private SFRTextView mapLink = null;
    private SFRTextView portalLink = null;
    
    // Main action button
    SFRButton actionButton = null;

    // Reset button
    SFRButton resetButton = null;

    // Internet checked ?
    private Boolean internetChecked = false;

    // Used internally
    private Timer authTimer = null;
    /**
     * Each timeout gets a fresh Timer because a cancelled java.util.Timer cannot schedule new
     * tasks. cancelTimers does not null these fields, so they keep pointing at cancelled timers
     * until replaced.
     */
    private Timer associationTimer = null;
    /**
     * True between resume and suspend or detach. The authentication timeout only acts when it is
     * true, and the Cancel click only pauses the service and redraws when it is true.
     */
    boolean serviceActive = false;
    /**
     * Last state handled by onStateChanged, used to tell a fresh state from a repeat and a lost
     * connection from normal progress. It is null after resume and after a Connect or Retry click,
     * so the next scanning or enabling state counts as new and starts an association timeout.
     */
    private State currentState = null;

    // Layout constructor
    public HubPanel(final Context context) {
        // The context must be a SFRWiFiMain; any other Context makes this cast throw
        // ClassCastException.
        activity = (SFRWiFiMain) context;
        // Inflate layout
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout parameters only take effect once whoever
        // calls getView attaches it.
        rootView = inflater.inflate(R.layout.sfrwifi_hub_layout, null);

        // For progress bar animation when searching
        progressBar = (IcsProgressBar) rootView
                .findViewById(R.id.ics_progress_bar);

        // Action layout
        // Onclick management for actionbutton.
        actionButton = (SFRButton) rootView
                .findViewById(R.id.wifiscan_button_id);
        // The branch is chosen by comparing the button's text with string resources: Cancel,
        // Disable, Enable and Connect each have a branch, and any other text, the Retry label
        // included, falls through to the retry branch.
        actionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // User cancels connection.
                if (actionButton
                        .getText()
                        .equals(activity.getResources().getString(
                                R.string.scanwifi_button_cancel))) {
                    // Logged before anything else, so the event is recorded even when the service
                    // is no longer active.
                    ServiceStateLogger.logEvent(
                            (SFRWiFiApplication) activity.getApplication(),
                            "connect_cancel",
                            "");
                    // Cancelling first keeps a pending timeout from firing later and replacing the
                    // cancelled screen with a timeout error.
                    cancelTimers();
                    // After suspend or detach only the timers are cancelled; the screen stays as
                    // it was and no PAUSE is sent.
                    if (serviceActive) {
                        // Pause the service if it is active
                        SFRWiFiService.sendAction(activity,
                                "com.welvelia.android.sfrwifi.intent.action.PAUSE");
                        // The click already runs on the UI thread, where runOnUiThread executes
                        // the Runnable immediately rather than queueing it.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Switching to the Retry label makes the next click take the retry
                                // branch, which restarts the service.
                                actionButton.setText(R.string.scanwifi_button_retry);
                                statusText.setText(R.string.scanwifi_user_cancels);
                                statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                                resetButton.setVisibility(View.GONE);
                                statusImage.setVisibility(View.VISIBLE);
                                infoButton.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                consoleLayout.setVisibility(View.GONE);
                                actionButton.setVisibility(View.VISIBLE);

                            }
                        });

                    }
                    // User asks to disable airplane mode
                } else if (actionButton
                        .getText()
                        .equals(activity.getResources().getString(
                                R.string.scanwifi_button_disable))) {
                    // The Disable label is only set for the airplane mode enabled state.
                    ServiceStateLogger
                            .logEvent(
                                    (SFRWiFiApplication) activity
                                            .getApplication(),
                                    "disable_airplane_mode",
                                    "");
                    // After opening the wireless settings, resume re-registers the listener and
                    // either restarts a stopped service or redraws from the service's current
                    // state.
                    activity.openWirelessSettings();
                    // Resume the hub
                    resume();
                } else if (actionButton
                        .getText()
                        .equals(activity.getResources().getString(
                                R.string.scanwifi_button_enable))) {
                    // The Enable label is only set for the WiFi disabled state. No WiFi call is
                    // made here: resume either starts the service or redraws from its current
                    // state.
                    ServiceStateLogger
                            .logEvent(
                                    (SFRWiFiApplication) activity
                                            .getApplication(),
                                    "enable_wifi",
                                    "");
                    // resume clears currentState, so the state replayed from the service is
                    // handled as a first occurrence.
                    resume();
                } else if (actionButton
                        .getText()
                        .equals(activity.getResources().getString(
                                R.string.scanwifi_button_connect))) {
                    // The Connect label comes from the ERROR_NO_ADSL_CREDENTIALS failure; a start
                    // is only attempted once both ADSL login and password are non-empty.
                    ServiceStateLogger
                            .logEvent(
                                    (SFRWiFiApplication) activity
                                            .getApplication(),
                                    "clic_on_adsl_connect_action",
                                    "");
                    // Check that the ADSL credentials are set
                    if (!((SFRWiFiApplication) activity.getApplication())
                            .getAdslLogin().equals("")
                            && !((SFRWiFiApplication) activity.getApplication())
                            .getAdslPassword().equals("")) {
                        // User have his own Adsl Login and Password
                        currentState = null;
                        // Same start sequence that resume uses when the service has not started:
                        // register the listener, send a START intent, then enable the screen lock
                        // that suspend later disables.
                        SFRWiFiService.addListener(HubPanel.this);
                        Intent serviceIntent = new Intent(activity,
                                SFRWiFiService.class);
                        serviceIntent.setAction("com.welvelia.android.sfrwifi.intent.action.START");
                        activity.startService(serviceIntent);
                        activity.setScreenLockEnabled(true);

                    } else {
                        // User have to get is own Adsl Login and Password
                        loginLink.setSelected(true);
                        mapLink.setSelected(false);
                        widgetLink.setSelected(false);
                        activity.switchScreenToLogin();

                    }
                } else {
                    // User retries manually
                    ServiceStateLogger
                            .logEvent(
                                    (SFRWiFiApplication) activity
                                            .getApplication(),
                                    "connect_retry",
                                    "");
                    // Same start sequence as the connect branch, done without checking
                    // credentials. Clearing currentState makes the next scanning or WiFi enabling
                    // state start a new association timeout.
                    currentState = null;
                    SFRWiFiService.addListener(HubPanel.this);
                    Intent serviceIntent = new Intent(activity,
                            SFRWiFiService.class);
                    serviceIntent.setAction("com.welvelia.android.sfrwifi.intent.action.START");
                    activity.startService(serviceIntent);
                    activity.setScreenLockEnabled(true);

                }
            }

        });

        // Reset button
        resetButton = (SFRButton) rootView
                .findViewById(R.id.wifiscan_reset_button);
        // The reset button is shown only for the ERROR_BAD_CREDENTIALS failure. A click clears
        // application data through resetAllData(true); the hub screen itself is not redrawn here.
        resetButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pending timeouts are cancelled first so none of them fires on top of whatever
                // follows the reset.
                cancelTimers();
                ServiceStateLogger.logEvent(
                        (SFRWiFiApplication) activity.getApplication(),
                        "reset", "");

                ((SFRWiFiApplication) activity.getApplicationContext())
                        .resetAllData(true);
            }
        });

        // Console layout
        consoleLayout = (LinearLayout) rootView
                .findViewById(R.id.wificonsole);

        // Status fields
        statusImage = (ImageView) rootView
                .findViewById(R.id.wificonsole_statusimage);
        infoButton = (ImageView) rootView.findViewById(R.id.wificonsole_info);
        // The dialog is rebuilt on every click, so it always shows the infoMessage of the latest
        // error screen.
        infoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                final SFRInfoDialog dialog = new SFRInfoDialog(activity);
                // Not cancelable, so the back key does not close it; only the OK button does.
                dialog.setCancelable(false);
                dialog.setTitle(R.string.alert_scanwifi_information_title);
                // The text sits in a ScrollView so a long message can be scrolled inside the
                // dialog.
                ScrollView view = new ScrollView(activity);
                SFRTextView text = new SFRTextView(activity);
                text.setBackgroundColor(Color.WHITE);
                text.setTextSize(14);
                // Padding is in pixels, in the order left, top, right, bottom.
                text.setPadding(15, 5, 10, 5);
                text.setText(infoMessage);
                view.addView(text);

                dialog.setContent(view);

                // The negative button, labelled OK, only dismisses the dialog.
                dialog.setNegativeButton(R.string.alert_button_ok,
                        new OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        statusText = (SFRTextView) rootView
                .findViewById(R.id.wificonsole_statustext);

        // Level fields
        levelImage = (ImageView) rootView
                .findViewById(R.id.wificonsole_levelimage);
        levelText = (SFRTextView) rootView
                .findViewById(R.id.wificonsole_leveltext);

        // Login link
        loginLinkContainer = (LinearLayout) rootView.findViewById(R.id.wifilogin_link);
        // The login link is only shown to users who are neither eligible nor on an SFR SIM
        if (Prefs.getIdentifiedString(activity, "sfrwifi.is_sfrwifi_eligible", "true").equals("true") ||
                Prefs.getIdentifiedString(activity, "sfrwifi.is_sfr_sim", "true").equals("true")) {
            // Both preferences default to "true" when missing, so the link stays hidden unless
            // both are stored as something else: eligible "false" with SIM "true" hides it, and
            // both "false" shows it.
            loginLinkContainer.setVisibility(View.GONE);

        } else {
            // The device is 'not eligible'
            loginLinkContainer.setVisibility(View.VISIBLE);
        }

        loginLink = (SFRTextView) rootView.findViewById(R.id.loginlink);
        loginLink.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // This event and the widget and map link events pass a null detail, while the
                // other events in this class pass an empty string.
                ServiceStateLogger
                        .logEvent(
                                (SFRWiFiApplication) activity.getApplication(),
                                "fixed_login_link",
                                null);

                loginLink.setSelected(true);
                mapLink.setSelected(false);
                widgetLink.setSelected(false);

                // The activity performs the screen switch; the panel only updates the link
                // selection beforehand.
                activity.switchScreenToLogin();
            }
        });

        portalLink = (SFRTextView) rootView.findViewById(R.id.portallink);
        portalLink.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The target address is carried in the view's tag rather than in a field.
                String address = (String) v.getTag();

                if (Constants.ZERO >= 3) {
                    String message = "onClick() portallink " + address;
                }

                // A null, empty or blank tag makes the click do nothing: "   " trims to length 0
                // and no event or intent follows.
                if (address != null && address.trim().length() > 0) {

                    ServiceStateLogger
                            .logEvent(
                                    (SFRWiFiApplication) activity.getApplication(),
                                    "portal",
                                    address.trim());


                    Uri uri = Uri.parse(address);

                    // ACTION_VIEW with the parsed URI lets the system choose which app opens the
                    // address.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);

                    activity.startActivity(browserIntent);
                }
            }
        });


        // Widget link
        widgetLink = (SFRTextView) rootView.findViewById(R.id.widgetlink);
        widgetLink.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                ServiceStateLogger
                        .logEvent(
                                (SFRWiFiApplication) activity.getApplication(),
                                "widget_mode_link",
                                null);

                loginLink.setSelected(false);
                mapLink.setSelected(false);
                widgetLink.setSelected(true);

                // Same pattern as the login link: select this link, clear the others, then let the
                // activity switch screens.
                activity.switchScreenToWidget();
            }
        });
        // Map link
        mapLink = (SFRTextView) rootView.findViewById(R.id.maplink);
        mapLink.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                ServiceStateLogger
                        .logEvent(
                                (SFRWiFiApplication) activity.getApplication(),
                                "map_link",
                                null);

                loginLink.setSelected(false);
                mapLink.setSelected(true);
                widgetLink.setSelected(false);

                // The map link is also the one selected when the panel is built, just before the
                // first resume.
                activity.switchScreenToMap();
            }
        });
        // Select the map link
        mapLink.setSelected(true);

        // Resume
        resume();

    }

    // Start the timer to catch an association timeout
    private void startAssociationTimeout() {
        // cancelTimers stops both timers, so starting an association timeout also ends any pending
        // authentication timeout, and this method never leaves two running timers of its own.
        cancelTimers();
        associationTimer = new Timer();
        // One-shot task: it runs once, timeoutMs after scheduling, unless cancelTimers runs first.
        associationTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                // State timeout reached
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ServiceStateLogger
                                .logEvent(
                                        "ws_wispr",
                                        "error",
                                        "time_out_association");
                        // Pause the service
                        SFRWiFiService.sendAction(activity,
                                "com.welvelia.android.sfrwifi.intent.action.PAUSE");
                        // Then display the error
                        actionButton.setText(R.string.scanwifi_button_retry);
                        // The message depends on currentState when the timeout fires, not when it
                        // was started. In range and failed-try-with-another-hotspot both mean a
                        // hotspot was seen; any other state means none was found.
                        if (currentState instanceof SFRWiFiInRangeState) {
                            statusText
                                    .setText(R.string.scanwifi_alarm_cancels_association_with_hotspot);
                            // In range means a hotspot was seen but association did not finish
                            // within 25 s, which selects information message 6.
                            infoMessage = activity.getResources().getString(
                                    R.string.alert_scanwifi_information_message_6);
                        } else if (currentState instanceof SFRWiFiFailedTryWithAnotherHotspotState) {
                            statusText
                                    .setText(R.string.scanwifi_alarm_cancels_association_with_hotspot);
                            // A failed try with another hotspot in range selects information
                            // message 2 with the same status text as the in-range case.
                            infoMessage = activity.getResources().getString(
                                    R.string.alert_scanwifi_information_message_2);
                        } else {
                            // Any other state, null included, means no hotspot was found, so the
                            // no-hotspot text and information message 1 are used.
                            statusText.setText(R.string.scanwifi_alarm_cancels_no_hotspot);
                            infoMessage = activity.getResources().getString(
                                    R.string.alert_scanwifi_information_message_1);
                        }
                        // From here on the timeout screen matches the other error screens: status
                        // icon and info button shown, progress and console hidden, Retry button
                        // visible.
                        statusImage
                                .setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                        resetButton.setVisibility(View.GONE);
                        statusImage.setVisibility(View.VISIBLE);
                        infoButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        consoleLayout.setVisibility(View.GONE);
                        actionButton.setVisibility(View.VISIBLE);

                    }
                });
            }
        }, timeoutMs);
    }

    // Cancel the running timeouts
    private void cancelTimers() {
        // Both timers are created lazily, so either may still be null. Cancelling an already
        // cancelled Timer has no effect, so repeated calls are harmless.
        if (associationTimer != null) {
            associationTimer.cancel();
        }
        if (authTimer != null) {
            authTimer.cancel();
        }
    }

    // Root view of the hub
    @Override
    public View getView() {
        // The same view inflated in the constructor is returned on every call.
        return rootView;
    }
    
    // Notified by the service when the signal level changes
    @Override
    public void onStatusChanged(final int level) {
        // Update fields
        if (Constants.ZERO >= 4) {
            String message = "notifyRssiChanged " + level;
        }
        // Retrieve the current ssid
        String ssid = activity.getConnectedSsid();
        // The level drawn comes from activity.getSignalLevel(), not from the level argument.
        int signalLevel = activity.getSignalLevel();
        // Levels 0 to 4 map to icons reseau_1 to reseau_5 and labels wifi_level_1 to wifi_level_5;
        // level 2, for example, gives reseau_3 and wifi_level_3. Any other value leaves the
        // previous icon and text unchanged.
        if (signalLevel == 0) {
            levelImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_reseau_1);
            levelText.setText(activity.getString(
                    R.string.console_scanwifi_level_information, ssid,
                    activity.getString(R.string.wifi_level_1)));
        } else if (signalLevel == 1) {
            levelImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_reseau_2);
            levelText.setText(activity.getString(
                    R.string.console_scanwifi_level_information, ssid,
                    activity.getString(R.string.wifi_level_2)));
        } else if (signalLevel == 2) {
            levelImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_reseau_3);
            levelText.setText(activity.getString(
                    R.string.console_scanwifi_level_information, ssid,
                    activity.getString(R.string.wifi_level_3)));
        } else if (signalLevel == 3) {
            levelImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_reseau_4);
            levelText.setText(activity.getString(
                    R.string.console_scanwifi_level_information, ssid,
                    activity.getString(R.string.wifi_level_4)));
        } else if (signalLevel == 4) {
            levelImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_reseau_5);
            levelText.setText(activity.getString(
                    R.string.console_scanwifi_level_information, ssid,
                    activity.getString(R.string.wifi_level_5)));
        }
    }

    // Notified from the service when the state is changed.
    @Override
    public void onStateChanged(final State newState) {
        if (Constants.ZERO >= 4) {
            String message = "stateChanged : previousState : " + currentState
                    + "   newState : " + newState;
        }
        // These three states count as "connected and checked". The suspend and connection-lost
        // logic tests the same three types, so they must be changed together.
        if (newState instanceof SFRWiFiAuthentifiedState
                || newState instanceof SFRWiFiAlreadyAuthentifiedState
                || newState instanceof WiFiInternetCheckedState) {
            // Internet is reachable: display the signal level and the console
            cancelTimers();
            // Then update state
            currentState = newState;
            // The same 0-to-4 level mapping as onStatusChanged, repeated here; the two blocks must
            // stay in step.
            String ssid = activity.getConnectedSsid();
            int signalLevel = activity.getSignalLevel();
            if (signalLevel == 0) {
                levelImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_reseau_1);
                levelText.setText(activity.getString(
                        R.string.console_scanwifi_level_information, ssid,
                        activity.getString(R.string.wifi_level_1)));
            } else if (signalLevel == 1) {
                levelImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_reseau_2);
                levelText.setText(activity.getString(
                        R.string.console_scanwifi_level_information, ssid,
                        activity.getString(R.string.wifi_level_2)));
            } else if (signalLevel == 2) {
                levelImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_reseau_3);
                levelText.setText(activity.getString(
                        R.string.console_scanwifi_level_information, ssid,
                        activity.getString(R.string.wifi_level_3)));
            } else if (signalLevel == 3) {
                levelImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_reseau_4);
                levelText.setText(activity.getString(
                        R.string.console_scanwifi_level_information, ssid,
                        activity.getString(R.string.wifi_level_4)));
            } else if (signalLevel == 4) {
                levelImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_reseau_5);
                levelText.setText(activity.getString(
                        R.string.console_scanwifi_level_information, ssid,
                        activity.getString(R.string.wifi_level_5)));
            }
            // The text check makes the block run only when entering the checked screen.
            // internetChecked is reset only by resume and suspend, so onInternetChecked fires at
            // most once per resume: going from authentified to internet checked calls it on the
            // first state and skips it on the second.
            if (!statusText.getText().toString().equals(activity.getString(R.string.scanwifi_internet_checked))) {
                // Notify the activity only once
                if (!internetChecked) {
                    // The flag is set before calling the activity, so a nested state change during
                    // onInternetChecked cannot notify it a second time.
                    internetChecked = true;
                    activity.onInternetChecked();
                }
                statusText.setText(R.string.scanwifi_internet_checked);
            }
            // The connected screen hides every button and the progress bar and shows the console
            // with the signal level.
            statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_connecte);
            statusImage.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            consoleLayout.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);

        } else if (newState instanceof SFRWiFiFailedTryWithAnotherHotspotState) {
            // Cancel current timers
            cancelTimers();
            if (currentState != null && currentState.getStatus().message != null
                    && currentState.getStatus().message != "") {
                String statusError = currentState.getStatus().message;
                if (Constants.ZERO > 0) {
                    String message = "SFRWiFi Error message = " + statusError;
                }
            }
            // Then update state
            currentState = newState;
            // Unlike the failure branch, the service is not paused: the screen stays in progress
            // with a Cancel label while another hotspot is tried.
            statusText
                    .setText(R.string.scanwifi_failure_but_another_hotspot_in_range);
            actionButton.setText(R.string.scanwifi_button_cancel);
            statusImage.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            consoleLayout.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.GONE);
            // If this timeout fires while the state is still a failed try with another hotspot, it
            // shows information message 2.
            startAssociationTimeout();

        } else if (newState instanceof SFRWiFiAuthentFailedState
                || newState instanceof WiFiInternetNotCheckedState) {
            // Cancel current timers
            cancelTimers();
            // Pause the service
            SFRWiFiService.sendAction(activity, "com.welvelia.android.sfrwifi.intent.action.PAUSE");
            // Check the status error attached to the previous state, if there is an error
            // treat it, instead of just ask the user to retry
            String statusError = "";
            // The error code comes from the previous state's status, which is why currentState is
            // overwritten only after this read. With no previous state, statusError stays "" and
            // ends in the final else branch.
            if (currentState != null && currentState.getStatus().message != null
                    && currentState.getStatus().message != "") {
                statusError = currentState.getStatus().message;
                if (Constants.ZERO > 0) {
                    String message = "SFRWiFi Error message = " + statusError;
                }
            }
            // Then update state
            currentState = newState;
            // We check the internal error field
            if (statusError.equals("ERROR_BAD_CREDENTIALS")) {
                // The only failure that shows the reset button and hides the action button,
                // leaving reset as the single way forward.
                statusText.setText(R.string.scanwifi_bad_credentials);
                statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                actionButton.setVisibility(View.GONE);
                resetButton.setVisibility(View.VISIBLE);
                infoMessage = activity.getResources().getString(
                        R.string.alert_scanwifi_information_message_3);
                infoButton.setVisibility(View.VISIBLE);
            } else if (statusError.equals("ERROR_BAD_CREDENTIALS_ADSL_ID")) {
                // This case sets neither the info button nor the reset button, so both keep the
                // visibility left by the previous screen, while the action button is hidden.
                statusText.setText(R.string.scanwifi_bad_neuf_credentials);
                statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                actionButton.setVisibility(View.GONE);
            }  else if (statusError
                    .equals("ERROR_PROBE_200_OK_BUT_PROBE_CHECK_FAILED_AND_NOT_SFRWIFIHOTSPOT")) {
                // A hotspot that answered the probe but failed the hotspot check is reported as
                // not compatible, with information message 4.
                actionButton.setText(R.string.scanwifi_button_retry);
                statusText.setText(R.string.scanwifi_not_compatible_hotspot_error);
                statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                actionButton.setVisibility(View.VISIBLE);
                infoMessage = activity.getResources().getString(
                        R.string.alert_scanwifi_information_message_4);
                infoButton.setVisibility(View.VISIBLE);
            } else if (statusError.equals("ERROR_NO_ADSL_CREDENTIALS")) {
                // The Connect label sends the next click to the credentials check, which opens the
                // login screen if the ADSL login or password is still empty.
                actionButton.setText(R.string.scanwifi_button_connect);
                statusText.setText(R.string.scanwifi_no_neuf_credential);
                statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                actionButton.setVisibility(View.VISIBLE);
            } else if (statusError.equals("time_out_association")
                    || statusError.equals("time_out_authentication")) {
                // Association and authentication timeout codes reported by the service are both
                // shown as no hotspot with information message 1.
                actionButton.setText(R.string.scanwifi_button_retry);
                statusText.setText(R.string.scanwifi_no_hotspot);
                statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                actionButton.setVisibility(View.VISIBLE);
                infoMessage = activity.getResources().getString(
                        R.string.alert_scanwifi_information_message_1);
                infoButton.setVisibility(View.VISIBLE);
            } else if (statusError
                    .equals("nopeercertificate_exception")) {
                // A missing peer certificate gets its own text and information message 5.
                actionButton.setText(R.string.scanwifi_button_retry);
                statusText.setText(R.string.scanwifi_nopeercertificate_error);
                statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                actionButton.setVisibility(View.VISIBLE);
                infoMessage = activity.getResources().getString(
                        R.string.alert_scanwifi_information_message_5);
                infoButton.setVisibility(View.VISIBLE);
            } else if (statusError
                    .equals("app_no_hotspot_in_range")) {
                // Same screen as the timeout codes: no hotspot with information message 1.
                actionButton.setText(R.string.scanwifi_button_retry);
                statusText.setText(R.string.scanwifi_no_hotspot);
                statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                actionButton.setVisibility(View.VISIBLE);
                infoMessage = activity.getResources().getString(
                        R.string.alert_scanwifi_information_message_1);
                infoButton.setVisibility(View.VISIBLE);
            } else if (statusError
                    .equals("app_hotspots_in_range_are_down")) {
                // Hotspots seen but down show the no-working-hotspot text with information message
                // 1.
                actionButton.setText(R.string.scanwifi_button_retry);
                statusText.setText(R.string.scanwifi_no_working_hotspot);
                statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                actionButton.setVisibility(View.VISIBLE);
                infoMessage = activity.getResources().getString(
                        R.string.alert_scanwifi_information_message_1);
                infoButton.setVisibility(View.VISIBLE);
            } else if (statusError
                    .equals("io_exception")
                    || statusError
                    .equals("socket_timeout_exception")
                    || statusError
                    .equals("connect_exception")) {
                // The three network exception codes share the no-working-hotspot text but use
                // information message 2 instead of 1.
                actionButton.setText(R.string.scanwifi_button_retry);
                statusText.setText(R.string.scanwifi_no_working_hotspot);
                statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                actionButton.setVisibility(View.VISIBLE);
                infoMessage = activity.getResources().getString(
                        R.string.alert_scanwifi_information_message_2);
                infoButton.setVisibility(View.VISIBLE);
            } else if (statusError
                    .equals("connection_canceled_by_user")) {
                // The user's own cancellation hides the info button, so the last infoMessage
                // cannot be opened from this screen.
                actionButton.setText(R.string.scanwifi_button_retry);
                statusText.setText(R.string.scanwifi_user_cancels);
                statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                actionButton.setVisibility(View.VISIBLE);
                // No info message
                infoButton.setVisibility(View.GONE);
            } else {
                // Any other error: no working hotspot
                actionButton.setText(R.string.scanwifi_button_retry);
                // Any unmatched code, the empty string included, falls here: no working hotspot
                // with information message 1.
                statusText.setText(R.string.scanwifi_no_working_hotspot);
                statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                actionButton.setVisibility(View.VISIBLE);
                infoMessage = activity.getResources().getString(
                        R.string.alert_scanwifi_information_message_1);
                infoButton.setVisibility(View.VISIBLE);
            }
            // Shared tail of every failure screen: progress and console hidden, status icon shown.
            progressBar.setVisibility(View.GONE);
            statusImage.setVisibility(View.VISIBLE);
            consoleLayout.setVisibility(View.GONE);

        } else if (newState instanceof SFRWiFiInRangeState) {
            // In range after one of the connected states means the connection was lost. The
            // service is stopped, not paused, and no timeout is started.
            if (currentState instanceof SFRWiFiAuthentifiedState
                    || currentState instanceof SFRWiFiAlreadyAuthentifiedState
                    || currentState instanceof WiFiInternetCheckedState) {
                // Connection lost: stop the service
                currentState = newState;
                // STOP rather than PAUSE is sent here, and no timeout is started, so the user must
                // press Retry to reconnect.
                SFRWiFiService.sendAction(activity, "com.welvelia.android.sfrwifi.intent.action.STOP");
                actionButton.setText(R.string.scanwifi_button_retry);
                statusText.setText(R.string.scanwifi_sfrwifi_lost);
                statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                infoMessage = activity.getResources().getString(
                        R.string.alert_scanwifi_information_message_7);
                resetButton.setVisibility(View.GONE);
                statusImage.setVisibility(View.VISIBLE);
                infoButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                consoleLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            } else {
                // Then update state
                currentState = newState;
                // In every other case, in range means a hotspot was seen and association is
                // under way, so a new association timeout starts.
                statusText.setText(R.string.scanwifi_hotspot_in_range);
                // The Cancel label lets the user stop the association, which pauses the service
                // through the cancel branch.
                actionButton.setText(R.string.scanwifi_button_cancel);
                statusImage.setVisibility(View.GONE);
                infoButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                consoleLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.GONE);
                // If this timeout fires with the state still in range, it shows information
                // message 6.
                startAssociationTimeout();
            }
        } else if (newState instanceof SFRWiFiOutCoverageState) {
            // Same connection-lost check as the in-range branch; the three connected types must
            // match those in the first branch and in suspend.
            if (currentState instanceof SFRWiFiAuthentifiedState
                    || currentState instanceof SFRWiFiAlreadyAuthentifiedState
                    || currentState instanceof WiFiInternetCheckedState) {
                // Connection lost: stop the service
                currentState = newState;
                SFRWiFiService.sendAction(activity, "com.welvelia.android.sfrwifi.intent.action.STOP");
                actionButton.setText(R.string.scanwifi_button_retry);
                statusText.setText(R.string.scanwifi_sfrwifi_lost);
                statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                infoMessage = activity.getResources().getString(
                        R.string.alert_scanwifi_information_message_7);
                resetButton.setVisibility(View.GONE);
                statusImage.setVisibility(View.VISIBLE);
                infoButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                consoleLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            } else if (currentState instanceof SFRWiFiAuthentFailedState) {
                // Back to scanning after a failed authentication: stop the service
                currentState = newState;
                // Returning to scanning after a failed authentication stops the service and shows
                // the hotspot-cancel text with information message 6.
                SFRWiFiService.sendAction(activity, "com.welvelia.android.sfrwifi.intent.action.STOP");
                actionButton.setText(R.string.scanwifi_button_retry);
                statusText.setText(R.string.scanwifi_alarm_cancels_with_hotspot);
                statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                infoMessage = activity.getResources().getString(
                        R.string.alert_scanwifi_information_message_6);
                resetButton.setVisibility(View.GONE);
                statusImage.setVisibility(View.VISIBLE);
                infoButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                consoleLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            } else {
                // Checked against the previous state before currentState is overwritten, so only
                // the first of repeated scanning states starts a timeout: out coverage, out
                // coverage, out coverage starts one timer, at the first.
                if (!(currentState instanceof SFRWiFiOutCoverageState)) {
                    startAssociationTimeout();
                }
                // Then update state
                currentState = newState;
                statusText.setText(R.string.scanwifi_wifi_scanning);
                actionButton.setText(R.string.scanwifi_button_cancel);
                statusImage.setVisibility(View.GONE);
                infoButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                consoleLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.GONE);
            }
        } else if (newState instanceof SFRWiFiConnectedState
                || newState instanceof WiFiConnectedState 
                || newState instanceof SFRWiFiAuthentifyingState
                || newState instanceof WiFiInternetCheckingState) {
            // From one of the three connected states, any connecting state means the connection
            // was lost, handled like the in-range and out-of-coverage cases.
            if (currentState instanceof SFRWiFiAuthentifiedState
                    || currentState instanceof SFRWiFiAlreadyAuthentifiedState
                    || currentState instanceof WiFiInternetCheckedState) {
                // Connection lost: stop the service
                currentState = newState;
                SFRWiFiService.sendAction(activity, "com.welvelia.android.sfrwifi.intent.action.STOP");
                actionButton.setText(R.string.scanwifi_button_retry);
                statusText.setText(R.string.scanwifi_sfrwifi_lost);
                statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                infoMessage = activity.getResources().getString(
                        R.string.alert_scanwifi_information_message_7);
                resetButton.setVisibility(View.GONE);
                statusImage.setVisibility(View.VISIBLE);
                infoButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                consoleLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            } else {
                // The authentication timer is not restarted when coming from WiFi connected,
                // authentifying or internet checking, so it keeps counting through those
                // steps. Coming from any other state, including SFRWiFiConnectedState itself, it is
                // restarted.
                if (!(currentState instanceof WiFiConnectedState
                        || currentState instanceof SFRWiFiAuthentifyingState
                        || currentState instanceof WiFiInternetCheckingState)) {
                    // Cancel previous timers
                    cancelTimers();

                    // Start the timer to catch an authentication timeout
                    authTimer = new Timer();
                    // The authentication task does nothing once serviceActive is false. It sends
                    // PAUSE from the Timer thread and posts only the view changes to the UI
                    // thread.
                    authTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // User notification
                            if (serviceActive) {
                                ServiceStateLogger
                                        .logEvent(
                                                "ws_wispr",
                                                "error",
                                                "time_out_authentication");
                                // Then cancel the action
                                SFRWiFiService.sendAction(activity,
                                        "com.welvelia.android.sfrwifi.intent.action.PAUSE");
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        actionButton.setText(R.string.scanwifi_button_retry);
                                        // Low signal below level 2
                                        if (activity.getSignalLevel() < 2) { 
                                        // getSignalLevel is read when the timeout fires, and a
                                        // level below 2 selects the low-signal text: level 1 gives
                                        // the low-signal text with message 1, level 3 the plain
                                        // text with message 6.
                                        statusText
                                        .setText(R.string.scanwifi_alarm_cancels_with_hotspot_low_signal);
                                        infoMessage = activity
                                                .getResources()
                                                .getString(
                                                        R.string.alert_scanwifi_information_message_1);
                                        } else {
                                            statusText
                                            .setText(R.string.scanwifi_alarm_cancels_with_hotspot);
                                            infoMessage = activity
                                                    .getResources()
                                                    .getString(
                                                            R.string.alert_scanwifi_information_message_6);

                                        }
                                        // Same error screen layout as the association timeout:
                                        // status and info shown, progress and console hidden,
                                        // Retry visible.
                                        statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
                                        resetButton.setVisibility(View.GONE);
                                        statusImage.setVisibility(View.VISIBLE);
                                        infoButton.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        consoleLayout.setVisibility(View.GONE);
                                        actionButton.setVisibility(View.VISIBLE);

                                    }
                                });
                            }
                        }
                    }, timeoutMs);
                }
                // Then update state
                currentState = newState;
                // All four connecting states share this progress screen with a Cancel label.
                statusText.setText(R.string.scanwifi_connecting);
                actionButton.setText(R.string.scanwifi_button_cancel);
                statusImage.setVisibility(View.GONE);
                infoButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                consoleLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.GONE);
            }
        } else if (newState instanceof WiFiEnablingState) {
            // As with scanning, only the first WiFi enabling state starts the association timeout.
            if (!(currentState instanceof WiFiEnablingState)) {
                // Called before currentState is updated, so the check sees the previous state.
                startAssociationTimeout();
            }
            // Then update state
            currentState = newState;

            statusText.setText(R.string.scanwifi_wifi_enabling);
            actionButton.setText(R.string.scanwifi_button_cancel);
            statusImage.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            consoleLayout.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.GONE);
            // The WiFi lock is acquired on every enabling state, repeats included; suspend and
            // detach release it.
            activity.acquireWifiLock();
        } else if (newState instanceof WiFiDisabledState) {
            // Then update state
            currentState = newState;
            // WiFi off shows the Enable label, whose click only calls resume.
            statusText.setText(R.string.scanwifi_wifi_off);
            statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_wifi_deconnecte);
            actionButton.setText(R.string.scanwifi_button_enable);
            resetButton.setVisibility(View.GONE);
            statusImage.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            consoleLayout.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);            
        } else if (newState instanceof AirplaneModeEnabledState) {
            // Then update state
            currentState = newState;
            // Airplane mode shows its own icon and the Disable label, whose click opens the
            // wireless settings.
            statusText.setText(R.string.scanwifi_airplane_mode_on);
            statusImage.setBackgroundResource(R.drawable.sfrwifi_icn_hub_mode_avion);
            actionButton.setText(R.string.scanwifi_button_disable);
            resetButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
            statusImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            consoleLayout.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
        } else if (newState instanceof AirplaneModeDisablingState) {
            // Then update state
            currentState = newState;
        } else if (newState instanceof StartState) {
            // Then update state
            currentState = newState;
            // StartState reuses the WiFi enabling text, so the user sees enabling progress as soon
            // as the service starts.
            statusText.setText(R.string.scanwifi_wifi_enabling);
            actionButton.setText(R.string.scanwifi_button_cancel);
            statusImage.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            consoleLayout.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.GONE);
            // Same screen as the WiFi enabling state, but no association timeout is started.
            activity.acquireWifiLock();
        } else if (newState instanceof NotStartedState) {
            // Then update state
            currentState = newState;
        } else {
            // Then update state
            currentState = newState;
        }
    }

    // Invoked when the service is stopped; nothing to do here.
    @Override
    public void onStopped() {
    }

    // Entry point when the hub is resumed
    public void resume() {
        // Re-entering the hub marks the service active and clears internetChecked and
        // currentState, so the next checked state notifies the activity and the replayed state is
        // handled as new.
        serviceActive = true;
        internetChecked = false;
        currentState = null;
        // The listener is registered on every resume; suspend removes it only outside the three
        // connected states.
        SFRWiFiService.addListener(HubPanel.this);
        // Update the activity title
        activity.setTitle(R.string.app_name);
        // If the current state is NotStartedState and the action button
        // does not offer a retry, we must restart the service.
        if (SFRWiFiService.getCurrentState() instanceof NotStartedState
                && !actionButton.getText().equals(
                        activity.getResources().getString(R.string.scanwifi_button_retry))) {
            // Reached only when the service reports NotStartedState and the button does not read
            // Retry. After a failure left Retry showing, resume does not restart the service; the
            // replayed NotStartedState only updates currentState and the error screen remains.
            Intent serviceIntent = new Intent(activity, SFRWiFiService.class);
            serviceIntent.setAction("com.welvelia.android.sfrwifi.intent.action.START");
            activity.startService(serviceIntent);
            activity.setScreenLockEnabled(true);
        } else {
            // The service's state name is logged before the replay.
            ServiceStateLogger.logState(SFRWiFiService.getStateName());

            // The service's current state is replayed through onStateChanged with currentState
            // null, so the screen is rebuilt as on a first notification.
            onStateChanged(SFRWiFiService.getCurrentState());
        }

    }

    // Entry point when the hub is suspended
    public void suspend() {
        // serviceActive goes false first, so an authentication timeout firing from here on does
        // nothing.
        serviceActive = false;
        internetChecked = false;
        // Undoes the screen lock enabled when the service was started.
        activity.setScreenLockEnabled(false);
        // Keep the service in the checked states, otherwise unregister
        // the listener and stop the service.
        if (currentState instanceof SFRWiFiAuthentifiedState) {
            // Nothing to do here
        } else if (currentState instanceof SFRWiFiAlreadyAuthentifiedState) {
            // Nothing to do here
        } else if (currentState instanceof WiFiInternetCheckedState) {
            // Nothing to do here
        } else {
            // In the three connected states the listener stays registered and the service keeps
            // running; otherwise the panel unregisters and sends STOP.
            SFRWiFiService.removeListener(HubPanel.this);
            if (Constants.ZERO >= 5) {
                String message = "Stop the service as it is still running "
                        + SFRWiFiService.getCurrentState();
            }
            // STOP, not PAUSE, so the next resume finds the service not started and starts it,
            // unless the button reads Retry.
            SFRWiFiService.sendAction(activity, "com.welvelia.android.sfrwifi.intent.action.STOP");
        }
        // Timers are cancelled and the WiFi lock released in every case, connected or not.
        cancelTimers();
        activity.releaseWifiLock();
    }

    // Entry point when the hub is detached
    public void detach() {
        // Lighter than suspend: it neither stops the service, removes the listener, disables the
        // screen lock nor clears internetChecked.
        serviceActive = false;
        cancelTimers();
        activity.releaseWifiLock();
    }

    // Retrieve the banner view.
    public View getBannerView() {
        // Looked up in the root view on each call rather than kept in a field.
        return rootView.findViewById(R.id.simple_banner);
    }

    // Simulate a click on the action button
    public void triggerAction() {
        // performClick runs the same listener as a tap, so the button's current label decides what
        // happens.
        actionButton.performClick();
    }


}
