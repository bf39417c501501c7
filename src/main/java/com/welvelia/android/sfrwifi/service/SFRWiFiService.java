/*
 * Runs as a background Android service that watches Wi-Fi, airplane-mode and alarm broadcasts and
 * tries to keep the device on the strongest usable access point whose SSID is in a resource list.
 * Broadcasts arrive in wifiStateReceiver, which reads the static currentState and either calls the
 * current State object's callbacks (onInRange, onOutOfCoverage and so on) or calls helpers here
 * such as rescan, forceAssociation and checkInternet. changeState is the WifiStateMachine entry
 * that stores a new state and tells listeners and the home-screen widget. Once an access point is
 * joined, an InternetChecker runs and posts its outcome back through ServiceHandler, which can
 * blacklist the access point and try another. The START command registers the receiver and calls
 * connect; PAUSE and STOP undo that through pause and onDestroy. Two self-sent alarm broadcasts,
 * RESTART_WIFI and CHECK_INTERNET, come back through the same receiver and act as watchdogs.
 */
package com.welvelia.android.sfrwifi.service;

import static com.welvelia.android.util2.Constants.D;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.welvelia.android.appmanager.util.AppManagerPreferences;
import com.welvelia.android.navigation.Tracker;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.SFRWiFiApplication;
import com.welvelia.android.sfrwifi.SFRWiFiMain;
import com.welvelia.android.sfrwifi.modules.ServiceStateLogger;
import com.welvelia.android.sfrwifi.parser.EventHandler;
import com.welvelia.android.sfrwifi.parser.InternetChecker;
import com.welvelia.android.sfrwifi.service.state.WiFiInternetNotCheckedState;
import com.welvelia.android.sfrwifi.service.state.WiFiInternetCheckingState;
import com.welvelia.android.sfrwifi.service.state.WiFiInternetCheckedState;
import com.welvelia.android.sfrwifi.service.state.WiFiDisabledState;
import com.welvelia.android.sfrwifi.service.state.WiFiEnablingState;
import com.welvelia.android.sfrwifi.service.state.State;
import com.welvelia.android.sfrwifi.service.state.NotStartedState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiOutCoverageState;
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
import com.welvelia.android.sfrwifi.util.ValidSsids;
import com.welvelia.android.sfrwifi.widget.SFRWiFiWidget;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SFRWiFiService extends Service implements WifiStateMachine {

    /**
     * Milliseconds timestamp of the last scan processing or forced association; -1 means none,
     * which lets processScanResults run at once. Example: lastScanTime 10000 and a scan at 14000
     * gives 4000 ≤ 5000, so it is skipped; at 15001 it is processed.
     */
    private static long lastScanTime = -1;

    // The current state
    private static volatile State currentState;

    // Listeners
    private static HashSet<ServiceListener> listeners;

    // black list of bssid
    private static HashSet<String> blacklistedBssids;

    /**
     * Network recorded by the last handled CONNECTED event, or "" when none. Disconnect handling
     * clears both, and the error branch of ServiceHandler blacklists currentBssid.
     */
    private String currentSsid = "";
    private String currentBssid = "";
    /**
     * Static, so it outlives an instance; forceAssociation sets it to the chosen BSSID,
     * findBestHotspot also overwrites it and sets null when no candidate exists, and START resets
     * it to "".
     */
    private static String desiredBssid = "";

    // The last notification title
    String lastNotificationTitle = "";

    static {
        // These collections are created once per process and shared by every instance of the
        // service; onDestroy and pause clear or reset their contents but never replace them.
        currentState = stateNotStarted;
        listeners = new HashSet<ServiceListener>();
        blacklistedBssids = new HashSet<String>();
    }

    /**
     * LocalBinder declares no methods, so a bound client gets only a handle; state is read through
     * the static getters and ServiceListener callbacks.
     */
    final IBinder binder = new LocalBinder();
    /**
     * Filled lazily by getWifiManager from the first Context passed in and then reused for the
     * life of the process.
     */
    private static WifiManager wifiManager = null;
    /**
     * Recomputed on every start command from the "fromWidget" extra. When true, notifications are
     * shown, and pause or onDestroy switch Wi-Fi off again.
     */
    private static volatile Boolean startedFromWidget = false;
    /**
     * Loaded in onCreate from a string-array resource; every SSID check here goes through
     * ValidSsids.isValidSsid with this array.
     */
    private static String[] validSsids;

    /**
     * Count of association attempts. forceAssociation gives up at 5, retryScan only retries while
     * it is at most 3, and rescan picks its notification text by whether it exceeds 3. It is reset
     * by START, pause, onDestroy, a fresh connection and scan processing.
     */
    private Integer associationTries = 0;

    /**
     * Set in onCreate; notifyListeners broadcasts to the widget only when both are non-null and at
     * least one widget instance exists.
     */
    static AppWidgetManager appWidgetManager = null;
    static ComponentName projectWidget = null;

    private Tracker tracker;
    /**
     * At most one checker is meant to run: every path that starts or ends a check calls stop() on
     * the previous instance first.
     */
    private InternetChecker internetChecker;
    /**
     * True from onCreate until a START command, and again after pause or onDestroy. While true the
     * receiver returns at once, changeState ignores transitions, and the scanning helpers do
     * nothing.
     */
    private boolean stopped;

    /**
     * fromState is not consulted in deciding the transition. The new state is applied only while
     * running, then listeners and the widget are told and the state name is logged.
     */
    @Override
    public final void changeState(State fromState, State toState) {
        if (D >= 4) {
            String msg = "changeStateTo : " + fromState.toString() + " -> "
                    + toState.toString();
        }
        // Keeps late callbacks that arrive after pause or onDestroy from overwriting the
        // not-started state those methods store directly.
        if (!stopped) {
            currentState = toState;

            // Update UI
            notifyListeners();
            //Add service state event logging
            ServiceStateLogger.logState(getStateName());
        }
    }

    /**
     * Same path as changeState, so a forced transition is also dropped while the service is
     * stopped.
     */
    @Override
    public final void forceState(State fromState, State toState) {
        changeState(fromState, toState);
    }

    /**
     * ---------------------------------------------------------------------------------------------
     *
     * Utility methods
     */
    public static State getCurrentState() {
        // Static read of the volatile field, so callers outside the service always see the latest
        // assignment, even before any instance exists.
        if (D >= 5) {
            String msg = "return current state: " + SFRWiFiService.currentState;
        }
        return currentState;
    }

    /**
     * Builds an explicit intent for this service, so the action arrives in onStartCommand. Because
     * the intent has no extras, every call also resets startedFromWidget to false; only the START,
     * PAUSE and STOP actions do anything further there.
     */
    public static void sendAction(Context context, String action) {
        if (D >= 4) {
            String msg = "askForAction  : " + action;
        }
        Intent intent = new Intent();
        intent.setClass(context, SFRWiFiService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    /**
     * The first matching instanceof test decides the name; any other type, including a null
     * currentState, yields "UnknownState". changeState logs the result through ServiceStateLogger.
     */
    public static String getStateName() {
        String stateName = "";

        if (currentState instanceof AirplaneModeDisablingState) {
            stateName = "AirplaneModeDisablingState";
        } else if (currentState instanceof AirplaneModeEnabledState) {
            stateName = "AirplaneModeEnabledState";
        } else if (currentState instanceof SFRWiFiAlreadyAuthentifiedState) {
            stateName = "SFRWiFiAlreadyAuthentifiedState";
        } else if (currentState instanceof SFRWiFiAuthentFailedState) {
            stateName = "SFRWiFiAuthentFailedState";
        } else if (currentState instanceof SFRWiFiFailedTryWithAnotherHotspotState) {
            stateName = "SFRWiFiFailedTryWithAnotherHotspotState";
        } else if (currentState instanceof SFRWiFiAuthentifiedState) {
            stateName = "SFRWiFiAuthentifiedState";
        } else if (currentState instanceof SFRWiFiAuthentifyingState) {
            stateName = "SFRWiFiAuthentifyingState";
        } else if (currentState instanceof SFRWiFiConnectedState) {
            stateName = "SFRWiFiConnectedState";
        } else if (currentState instanceof SFRWiFiInRangeState) {
            stateName = "SFRWiFiInRangeState";
        } else if (currentState instanceof SFRWiFiOutCoverageState) {
            stateName = "SFRWiFiOutCoverageState";
        } else if (currentState instanceof StartState) {
            stateName = "StartState";
        } else if (currentState instanceof NotStartedState) {
            stateName = "NotStartedState";
        } else if (currentState instanceof WiFiConnectedState) {
            stateName = "WiFiConnectedState";
        } else if (currentState instanceof WiFiDisabledState) {
            stateName = "WiFiDisabledState";
        } else if (currentState instanceof WiFiEnablingState) {
            stateName = "WiFiEnablingState";
        } else if (currentState instanceof WiFiInternetCheckedState) {
            stateName = "WiFiInternetCheckedState";
        } else if (currentState instanceof WiFiInternetCheckingState) {
            stateName = "WiFiInternetCheckingState";
        } else if (currentState instanceof WiFiInternetNotCheckedState) {
            stateName = "WiFiInternetNotCheckedState";
        } else {
            if (D >= 4) {
                String msg = "Unknown state... " + currentState;
            }
            stateName = "UnknownState";
        }
        return stateName;
    }

    /**
     * Listeners are kept in a HashSet, so adding the same object twice keeps one entry. onDestroy
     * empties the set after calling onStopped on each listener.
     */
    public static void addListener(ServiceListener l) {
        if (D >= 4) {
            String msg = "addListener (service) : " + l.getClass().getSimpleName();
        }
        if (listeners != null) {
            listeners.add(l);
        }
        if (D >= 5) {
            String msg = "new listeners size: " + listeners.size();
        }
    }

    /**
     * Removing a listener that was never added leaves the set unchanged.
     */
    public static void removeListener(ServiceListener l) {
        if (D >= 4) {
            String msg = "removeListener (service) : " + l.getClass().getSimpleName();
        }
        if (listeners != null) {
            listeners.remove(l);
        }
        if (D >= 5) {
            String msg = "remaining listeners size: " + listeners.size();
        }
    }

    /**
     * Empty string until a CONNECTED event has been processed, and again after any disconnect.
     */
    public final String getCurrentBssid() {
        return currentBssid;
    }

    public final String getCurrentSsid() {
        return currentSsid;
    }

    public final class LocalBinder extends Binder {
    }

    /**
     * Monitoring is not started here: stopped stays true and no receiver is registered until a
     * START command arrives, so creation alone changes no Wi-Fi state.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        stopped = true;

        tracker = ((SFRWiFiApplication) getApplication()).getTracker();
        validSsids = getResources().getStringArray(R.array.valid_ssid);
        appWidgetManager = AppWidgetManager.getInstance(this); /* get the AppWidgetManager instance */
        projectWidget = new ComponentName(this, SFRWiFiWidget.class);
        if (D >= 5) {
            String msg = "appWidgetManager " + appWidgetManager;
        }
        if (D >= 5) {
            String msg = "projectWidget " + projectWidget;
        }
    }

    /**
     * Binding hands out the same binder whatever the intent, and it does not start monitoring.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Central event dispatcher. It is registered only in the START branch of onStartCommand,
     * unregistered by pause and onDestroy, and also called directly by processScanResults with a
     * synthesized network-state intent.
     */
    private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (D >= 4) {
                String msg = "onReceive : " + intentAction;
            }
            // Covers broadcasts already queued when pause or onDestroy ran, and direct calls from
            // processScanResults after stopping.
            if (stopped) {
                return;
            }

            // The switch below is driven only by the detailed state carried in the intent's
            // NetworkInfo; when the intent has none, no case runs.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intentAction)) {
                final NetworkInfo newNetworkInfo;
                NetworkInfo.State newNetworkState = null;
                NetworkInfo.DetailedState newDetailedNetworkState = null;
                newNetworkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (newNetworkInfo != null) {
                    if (D >= 5) {
                        String msg = "networkInfo from Intent  - getDetailedState() = "
                                + newNetworkInfo.getDetailedState();
                    }
                    if (D >= 5) {
                        String msg = "networkInfo from Intent - getState() = " + newNetworkInfo.getState();
                    }
                    newNetworkState = newNetworkInfo.getState();
                    newDetailedNetworkState = newNetworkInfo.getDetailedState();
                }
                // Check the current network info
                final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (networkInfo != null) {
                        if (D >= 5) {
                            String msg = "networkInfo from ConnectivityManager - getDetailedState() = "
                                    + networkInfo.getDetailedState();
                        }
                        if (D >= 5) {
                            String msg = "networkInfo from ConnectivityManager - getState() = "
                                    + networkInfo.getState();
                        }
                        // If no network state from intent, try to get it from ConnectivityManager
                        if (newNetworkState == null) {
                            newNetworkState = networkInfo.getState();
                        }
                    }
                }

                if (D >= 5) {
                    WifiManager mWifiManager = (WifiManager) SFRWiFiService.this.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = mWifiManager.getConnectionInfo();
                    String message = "ALEX BSSID :  " + info.getBSSID();
                    message = "ALEX SSID :  " + unquoteSsid(info.getSSID());
                    message = "ALEX IpAddress :  " + info.getIpAddress();
                }

                // Each case decides from currentState whether the event starts a new phase,
                // finishes one, or is a repeat that must be ignored.
                if (newDetailedNetworkState != null) {
                    switch (newDetailedNetworkState) {
                        case CONNECTING:
                            // An association is under way, so the pending Wi-Fi restart watchdog
                            // is dropped before it can toggle Wi-Fi during the attempt.
                            cancelRestartAlarm();
                            // Already in range: only check that the access point being joined is
                            // not blacklisted. Any other state first stops a running checker, then
                            // moves to SFRWiFiInRangeState and shows the searching notification.
                            if (currentState instanceof SFRWiFiInRangeState) {
                                if (D >= 5) {
                                    String msg = "Already good state for " + newDetailedNetworkState;
                                }
                                if (getWifiManager(SFRWiFiService.this) != null && getWifiManager(SFRWiFiService.this).getConnectionInfo() != null && getWifiManager(SFRWiFiService.this).getConnectionInfo().getBSSID() != null) {
                                    String bssid = getWifiManager(SFRWiFiService.this).getConnectionInfo().getBSSID();
                                    if (D >= 5) {
                                        String msg = "Connecting to " + bssid;
                                    }
                                    // Joining a blacklisted BSSID makes forceAssociation pick
                                    // another candidate; this counts as an attempt toward its
                                    // limit of 5.
                                    if (blacklistedBssids.contains(bssid)) {
                                        // Blacklisted hotspot: try another one
                                        forceAssociation(SFRWiFiService.this);
                                    }
                                }
                            } else {
                                if (D >= 5) {
                                    String msg = newDetailedNetworkState.toString();
                                }
                                if (internetChecker != null) {
                                    internetChecker.stop();
                                }
                                changeState(currentState, stateSFRWiFiInRange);
                                showNotification(getString(R.string
                                        .widget_notification_inrange_sfrwifi_hotspot), "",
                                        2);
                            }
                            break;
                        case DISCONNECTING:
                        case DISCONNECTED:
                            // States that had a working or authenticating link. The Internet-check
                            // alarm and checker are stopped because the link they test is gone,
                            // and then the branch depends on how the service was started and
                            // whether Wi-Fi is still on.
                            if ((currentState instanceof SFRWiFiConnectedState)
                                    || (currentState instanceof WiFiConnectedState)
                                    || (currentState instanceof SFRWiFiAuthentifyingState)
                                    || (currentState instanceof SFRWiFiAuthentifiedState)
                                    || (currentState instanceof SFRWiFiAlreadyAuthentifiedState)
                                    || (currentState instanceof SFRWiFiAuthentFailedState)
                                    || (currentState instanceof WiFiInternetCheckedState)
                                    || (currentState instanceof WiFiInternetNotCheckedState)) {

                                cancelInternetCheckAlarm();

                                if (internetChecker != null) {
                                    internetChecker.stop();
                                }
                                // For a start not made from the widget, authenticated or checked
                                // states report out of coverage and pause monitoring.
                                // SFRWiFiAuthentFailedState retries only if findBestHotspot
                                // returns a non-empty SSID. Other connected states report out of
                                // coverage and rescan. If Wi-Fi itself is off, the service is
                                // destroyed.
                                if (!startedFromWidget) {
                                    if (getWifiManager(SFRWiFiService.this).isWifiEnabled()) {
                                        if ((currentState instanceof SFRWiFiAuthentifiedState)
                                                || (currentState instanceof SFRWiFiAlreadyAuthentifiedState)
                                                || (currentState instanceof WiFiInternetCheckedState)
                                                || (currentState instanceof WiFiInternetNotCheckedState)) {
                                            currentState.onOutOfCoverage(SFRWiFiService.this);
                                            pause();
                                        } else {
                                            if (currentState instanceof SFRWiFiAuthentFailedState) {
                                                Hotspot newBestHotspot = findBestHotspot();
                                                if (!newBestHotspot.ssid.equals("")) {
                                                    currentState.onInRange(SFRWiFiService.this);
                                                    retryScan(SFRWiFiService.this);
                                                } else {
                                                    currentState.onOutOfCoverage(SFRWiFiService.this);
                                                    pause();
                                                }

                                            } else {
                                                currentState.onOutOfCoverage(SFRWiFiService.this);
                                                rescan();
                                            }
                                        }
                                    } else {
                                        currentState.onWiFiDisabled(SFRWiFiService.this);
                                        onDestroy();
                                    }
                                } else {
                                    // A widget-started session keeps searching after losing the
                                    // link: out of coverage, the "lost" notification, then rescan.
                                    currentState.onOutOfCoverage(SFRWiFiService.this);

                                    showNotification(getString(R.string
                                            .widget_notification_sfrwifi_lost), "",
                                            4);
                                    rescan();
                                }
                            } else if ((currentState instanceof WiFiEnablingState)
                                    || (currentState instanceof SFRWiFiOutCoverageState)) {
                                // Disconnects while Wi-Fi is coming up or while already searching
                                // just start another scan cycle.
                                rescan();
                            } else if ((currentState instanceof StartState)
                                    || (currentState instanceof NotStartedState)) {
                                // Ignoring it
                            } else if (currentState instanceof SFRWiFiAuthentFailedState) {
                                // Ignoring it
                            } else {
                                // Remaining states, such as SFRWiFiInRangeState or an
                                // airplane-mode state, get a Wi-Fi restart 25 seconds later
                                // through restartWifiLater.
                                restartWifiLater(SFRWiFiService.this);
                            }
                            // Clearing these after every disconnect branch makes the next
                            // CONNECTED event take the fresh-connection path, because the roaming
                            // check below needs a non-empty currentBssid.
                            currentBssid = "";
                            currentSsid = "";
                            break;
                        // Null BSSID and SSID from WifiInfo are turned into "" so the string
                        // comparisons that follow cannot throw.
                        case CONNECTED: {
                            int ipAddress = 0;
                            WifiInfo info = null;
                            String bssid = "";
                            String ssid = "";
                            WifiManager wifiManager = getWifiManager(SFRWiFiService.this);
                            if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
                                info = wifiManager.getConnectionInfo();
                                bssid = info.getBSSID();
                                ssid = unquoteSsid(info.getSSID());
                                ipAddress = info.getIpAddress();
                            }
                            if (bssid == null)
                                bssid = "";
                            if (ssid == null)
                                ssid = "";
                            if (D >= 5) {
                                String msg = "current BSSID : " + currentBssid + " - new BSSID : " + bssid;
                            }
                            if (D >= 5) {
                                String msg = "current SSID : " + currentSsid + " - new SSID : " + ssid;
                            }
                            if (D >= 5) {
                                String msg = "new ipAddress : " + ipAddress;
                            }
                            if (tracker != null) {
                                tracker.trackEvent("bearer", "wifi", ssid);
                            }
                            if (!bssid.equals("")) {
                                // A blacklisted access point is abandoned before currentSsid and
                                // currentBssid are updated, so the error handler never sees it as
                                // the current one.
                                if (blacklistedBssids.contains(bssid)) {
                                    // Blacklisted hotspot: try another one
                                    forceAssociation(SFRWiFiService.this);
                                    break;
                                }
                            }
                            // Roaming case: a BSSID was recorded and a different, non-empty one is
                            // now connected. Example: currentBssid "A" and new bssid "B" take this
                            // branch; after a disconnect currentBssid is "", so it is skipped. The
                            // new pair is recorded, the SSID is classified and the Internet check
                            // restarts.
                            if (!currentBssid.equals("") && (!bssid.equals("")) && !bssid.equals(currentBssid)) {
                                // Connected to another BSSID than the current one: reassociate
                                Boolean result = wifiManager.reassociate();
                                if (D >= 5) {
                                    String msg = "result of reassociate() :" + result;
                                }
                                currentSsid = ssid;
                                currentBssid = bssid;
                                // Checking ssid to see if it is a WiFi hotspot
                                if (ValidSsids.isValidSsid(validSsids, ssid)) {
                                    currentState.onSFRWiFiConnected(SFRWiFiService.this);
                                    showNotification(getString(R.string
                                            .widget_notification_connecting_sfrwifi_hotspot), "",
                                            2);
                                } else {
                                    currentState.onWiFiConnected(SFRWiFiService.this);
                                }
                                checkInternet();
                            } else if ((currentState instanceof SFRWiFiConnectedState)
                                    || (currentState instanceof SFRWiFiAuthentifyingState)
                                    || (currentState instanceof SFRWiFiAuthentifiedState)
                                    || (currentState instanceof SFRWiFiAlreadyAuthentifiedState)
                                    || (currentState instanceof SFRWiFiAuthentFailedState)
                                    || (currentState instanceof WiFiInternetCheckedState)) {
                                // Do not process this message
                            } else {
                                // Fresh connection; this includes a CONNECTED event while in
                                // WiFiInternetNotCheckedState, which is not in the ignore list
                                // above. The state callback and checkInternet run only if WifiInfo
                                // or DHCP reports a non-zero IP and the SSID is known. Otherwise a
                                // later broadcast must complete the connection.
                                associationTries = 0;
                                currentSsid = ssid;
                                currentBssid = bssid;
                                cancelRestartAlarm();
                                if (D >= 5) {
                                    String msg = "DHCP Info: " + getWifiManager(SFRWiFiService.this).getDhcpInfo().toString();
                                }
                                if (ipAddress != 0 || getWifiManager(SFRWiFiService.this).getDhcpInfo().ipAddress != 0) {
                                    if (!ssid.equals("")) {
                                        if (D >= 5) {
                                            String msg = "Connected in WiFi - IP: " + ipAddress + "  Check if its a SFR WiFi hotspot...";
                                        }
                                        // Checking ssid to see if it is a SFR WiFi hotspot
                                        if (ValidSsids.isValidSsid(validSsids, ssid)) {
                                            currentState.onSFRWiFiConnected(SFRWiFiService.this);
                                            showNotification(getString(R.string
                                                    .widget_notification_connecting_sfrwifi_hotspot),
                                                    "", 2);
                                        } else {
                                            currentState.onWiFiConnected(SFRWiFiService.this);
                                        }
                                        checkInternet();
                                    }
                                } else {
                                    if (D >= 2) {
                                        String msg = "Not really connected yet... IP :" + ipAddress;
                                    }
                                }
                            }
                            break;
                        }
                        case OBTAINING_IPADDR:
                            // Same blacklist test as in CONNECTING, but with no state change, so a
                            // blacklisted access point is dropped before the address is assigned.
                            if (getWifiManager(SFRWiFiService.this) != null && getWifiManager(SFRWiFiService.this)
                                    .getConnectionInfo() != null && getWifiManager(SFRWiFiService.this)
                                    .getConnectionInfo().getBSSID() != null) {
                                String bssid = getWifiManager(SFRWiFiService.this).getConnectionInfo().getBSSID();
                                if (D >= 5) {
                                    String msg = "Connecting to " + bssid;
                                }
                                if (blacklistedBssids.contains(bssid)) {
                                    // Blacklisted hotspot: try another one
                                    forceAssociation(SFRWiFiService.this);
                                }
                            }
                            break;
                        default:
                            if (D >= 2) {
                                String msg = "other network detailed state : " + newDetailedNetworkState + " do nothing...";
                            }
                    }
                }
            }
            /* Called when Wi-Fi is being enabled, disabled or not available on the device */
            else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intentAction)) {
                // The Wi-Fi state is read from WifiManager at handling time rather than from the
                // intent extra, so a burst of broadcasts is judged by the latest state.
                int wifiState = getWifiManager(SFRWiFiService.this).getWifiState();
                if (D >= 4) {
                    String msg = "handle_WIFI_STATE_CHANGED_ACTION() " + wifiState;
                }

                // Wi-Fi coming up only triggers scanning when the service is starting or waiting
                // for Wi-Fi; in other states the network-state events drive progress.
                if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                    if ((currentState instanceof StartState)
                            || (currentState instanceof WiFiEnablingState)) {
                        rescan();
                    }
                } else if ((wifiState == WifiManager.WIFI_STATE_DISABLED) || ((wifiState == WifiManager.WIFI_STATE_DISABLING) && !(currentState instanceof WiFiDisabledState))) {
                    // Wi-Fi going down is expected in these states, for example after the
                    // RESTART_WIFI alarm switches it off, so connect turns it back on and
                    // completes the restart cycle. In any other state the user or system turned
                    // Wi-Fi off, and the service shuts itself down.
                    if ((currentState instanceof StartState)
                            || (currentState instanceof WiFiEnablingState)
                            || (currentState instanceof SFRWiFiFailedTryWithAnotherHotspotState)
                            || (currentState instanceof AirplaneModeDisablingState)
                            || (currentState instanceof AirplaneModeEnabledState)) {
                        connect();
                    } else {
                        currentState.onWiFiDisabled(SFRWiFiService.this);
                        onDestroy();
                    }
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intentAction)) {
                // Scan results pass through the 5-second throttle in processScanResults.
                processScanResults(context);

            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(intentAction)) {
                // In failed states any signal update starts a new scan in search of another access
                // point. In authenticated states, listeners get the new RSSI (0 when the extra is
                // absent), and the scan results are checked again, which may switch to a stronger
                // access point.
                if ((currentState instanceof SFRWiFiAuthentFailedState) || (currentState instanceof SFRWiFiFailedTryWithAnotherHotspotState)) {
                    // We have the signal, request scan results
                    getWifiManager(SFRWiFiService.this).startScan();
                } else if ((currentState instanceof SFRWiFiAuthentifiedState)
                        || (currentState instanceof SFRWiFiAlreadyAuthentifiedState)
                        || (currentState instanceof WiFiInternetCheckedState)) {
                    // update display
                    for (ServiceListener l : listeners) {
                        l.onStatusChanged(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0));
                        if (D >= 5) {
                            String msg = "listener : " + l.toString();
                        }
                    }
                    processScanResults(context);
                }
            } else if ("com.welvelia.android.sfrwifi.intent.action.RESTART_WIFI"
                    .equals(intentAction)) {
                // Reached when the watchdog set by scheduleWifiRestart fires. The state is set
                // directly to start, without notifying listeners, unless another hotspot is being
                // tried. Wi-Fi is then switched off, and the DISABLED broadcast lets the branch
                // above call connect to switch it on again.
                cancelRestartAlarm();
                if (!(currentState instanceof SFRWiFiFailedTryWithAnotherHotspotState)) {
                    currentState = stateStart;
                }
                getWifiManager(SFRWiFiService.this).setWifiEnabled(false);
            } else if ("com.welvelia.android.sfrwifi.intent.action.CHECK_INTERNET"
                    .equals(intentAction)) {
                // Reached when the alarm from scheduleInternetCheck fires after a successful
                // authentication; a new InternetChecker run tests the link again.
                checkInternet();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intentAction)) {
                // Nothing to do
            } else if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(intentAction)) {
                // Nothing to do
            } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intentAction)) {
                // Check in what mode you are
                Boolean airplaneModeEnabled = isAirplaneModeOn(getApplicationContext());
                // Turning airplane mode on stops the service unless it is already starting or
                // already handling airplane mode. Turning it off always calls connect, which
                // re-enables Wi-Fi if needed.
                if (airplaneModeEnabled) {
                    if ((currentState instanceof StartState)
                            || (currentState instanceof AirplaneModeDisablingState)
                            || (currentState instanceof AirplaneModeEnabledState)) {
                        // Do nothing
                    } else {
                        currentState.onAirplaneModeEnabled(SFRWiFiService.this);
                        onDestroy();
                    }
                } else {
                    currentState.onAirplaneModeDisabled(SFRWiFiService.this);
                    connect();
                }
            }
        }
    };

    /**
     * onStartCommand start the service
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {

        // Dispatches START, PAUSE and STOP. startedFromWidget is recomputed from the extras before
        // dispatch on every command, PAUSE and STOP included. START_REDELIVER_INTENT asks the
        // system to restart the service with the last intent if its process is killed.
        if (D >= 4) {
            String msg = "onStartCommand (service) - Received start id " + startId + ": " + intent;
        }
        if (intent != null) {
            if (D >= 4) {
                String msg = "handleCommand (service) : " + (intent.getAction() == null ? "no action" : intent.getAction());
            }

            if (intent.getExtras() != null) {
                if (intent.getExtras().containsKey("fromWidget")) {
                    startedFromWidget = true;
                    if (tracker != null)
                        tracker.trackAction("clic_on_sfrwifi_widget", null);
                } else {
                    startedFromWidget = false;
                }
            } else {
                startedFromWidget = false;
            }

            if ("com.welvelia.android.sfrwifi.intent.action.START".equals(intent.getAction())) {
                // The start event is tracked only when the service was idle, so repeated START
                // commands while running are not counted twice.
                if (currentState.equals(stateNotStarted)) {
                    if (tracker != null) {
                        tracker.trackEvent("app_mgr", "app_mgr_exit_status", "END_OK");
                        tracker.trackAction("start_sfrwifi_service", null);
                    }
                }
                // Prevents a second registration of the receiver. A START while already running
                // only updates startedFromWidget and tracking.
                if (stopped) {

                    stopped = false;

                    // Register for network connectivity change
                    IntentFilter intentFilter = new IntentFilter(
                            WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    intentFilter
                            .addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                    intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                    intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
                    intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    intentFilter.addAction("com.welvelia.android.sfrwifi.intent.action.RESTART_WIFI");
                    intentFilter.addAction("com.welvelia.android.sfrwifi.intent.action.CHECK_INTERNET");
                    registerReceiver(wifiStateReceiver, intentFilter);

                    if (internetChecker != null) {
                        internetChecker.stop();
                    }

                    // Because currentState now equals stateStart, notifyListeners sends the widget
                    // the SERVICE_START action rather than STATE_CHANGE.
                    currentState = stateStart;
                    notifyListeners();

                    // Reset default values
                    currentSsid = "";
                    currentBssid = "";
                    desiredBssid = "";
                    associationTries = 0;
                    lastScanTime = -1;

                    connect();

                }
            } else if ("com.welvelia.android.sfrwifi.intent.action.PAUSE".equals(intent.getAction())) {
                if (tracker != null) {
                    tracker.trackAction("pause_sfrwifi_service", null);
                }
                // pause stops monitoring but keeps the service, its listeners and the blacklist.
                // STOP goes through onDestroy, which also calls stopSelf.
                pause();
            } else if ("com.welvelia.android.sfrwifi.intent.action.STOP".equals(intent.getAction())) {
                if (tracker != null) {
                    tracker.trackAction("stop_sfrwifi_service", null);
                }
                onDestroy();
            }
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * Also called directly by STOP, by Wi-Fi or airplane-mode shutdown and by credential failures,
     * so it can run more than once. The order is: alarms, receiver, checker, state and listener
     * update, notifications, blacklist, Wi-Fi off for widget sessions, listener removal, then
     * stopSelf.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!stopped) {
            stopped = true;
        }

        // Turn off the restart alarm
        cancelRestartAlarm();

        // Turn off the Internet check alarm
        cancelInternetCheckAlarm();

        // Reset association attempt
        associationTries = 0;

        try {
            if (wifiStateReceiver != null) {
                // unregisterReceiver throws when the receiver is not registered, for example after
                // pause or a second call, so the exception is caught and teardown continues.
                unregisterReceiver(wifiStateReceiver);
            }
        } catch (Exception e) {
            if (D > 0) {
                String msg = "Exception when unregistering : " + e.getMessage();
            }
        }

        if (internetChecker != null) {
            internetChecker.stop();
        }

        currentState = stateNotStarted;
        // Listeners are told about the not-started state before they are removed below, so a UI
        // can still react to it.
        notifyListeners();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the one shown by
        // showNotification.
        manager.cancelAll();

        blacklistedBssids.clear();

        // Widget-started sessions turned Wi-Fi on themselves, so they switch it off at the end and
        // clear the flag.
        if (startedFromWidget) {
            WifiManager wifiManager = getWifiManager(SFRWiFiService.this);
            if (wifiManager.isWifiEnabled()) {
                getWifiManager(this).setWifiEnabled(false);
            }
            startedFromWidget = false;
        }

        // Every listener gets onStopped first; the set is then emptied through the iterator, so
        // later events notify no one until listeners register again.
        for (ServiceListener l : listeners) {
            l.onStopped();
        }
        if (!listeners.isEmpty()) {
            Iterator<ServiceListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                try {
                    ServiceListener listener = iterator.next();
                    iterator.remove();
                    if (D >= 2) {
                        String msg = "Remove a listeners" + listener;
                    }
                } catch (Exception e) {

                }
            }
        }

        // Assigned again in case a listener callback above changed the state, so the service
        // always ends in the not-started state.
        currentState = stateNotStarted;
        stopSelf();
    }

    /**
     * Stops the monitoring without stopping the service.
     */
    private void pause() {
        // Guarded by stopped, so a second call does nothing. Unlike onDestroy, it resets
        // lastScanTime and lastNotificationTitle and keeps listeners and the blacklist. A later
        // START can resume because stopped is true again.
        if (!stopped) {
            stopped = true;

            cancelRestartAlarm();
            cancelInternetCheckAlarm();

            associationTries = 0;
            lastScanTime = -1;

            try {
                if (wifiStateReceiver != null) {
                    unregisterReceiver(wifiStateReceiver);
                }
            } catch (Exception e) {
                if (D > 0) {
                    String msg = "Exception when unregistering : " + e.getMessage();
                }
            }

            if (internetChecker != null) {
                internetChecker.stop();
            }

            currentState = stateNotStarted;
            notifyListeners();

            if (startedFromWidget) {
                if (getWifiManager(this).isWifiEnabled()) {
                    getWifiManager(this).setWifiEnabled(false);
                }
                startedFromWidget = false;
            }

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
            // With the title cleared, the next showNotification posts even if its title equals the
            // last one shown.
            lastNotificationTitle = "";
        }
    }

    /**
     * Static cache: the first call fixes the instance, and later calls ignore their context
     * argument.
     */
    static private WifiManager getWifiManager(Context context) {
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
        }
        if (D >= 4) {
            String msg = "getWifiManager() return " + wifiManager;
        }
        return wifiManager;
    }

    /**
     * Airplane mode is checked first and parks the service in AirplaneModeEnabledState until the
     * airplane broadcast arrives. With Wi-Fi off, it is switched on and the ENABLED broadcast
     * continues through rescan. With Wi-Fi on, connected or authenticated states only re-check the
     * Internet and all others rescan. Any exception is caught and ignored.
     */
    private void connect() {
        try {

            if (!(currentState instanceof AirplaneModeEnabledState) && SFRWiFiService.isAirplaneModeOn(this)) {
                changeState(currentState, stateAirplaneModeEnabled);
                return;
            }

            if (currentState instanceof AirplaneModeEnabledState) {
                // Waiting for Airplane Mode off to start

            } else {
                if (!getWifiManager(this).isWifiEnabled()) {
                    // While Wi-Fi is ENABLING nothing is done here; the WIFI_STATE_CHANGED
                    // broadcast that follows continues the flow.
                    if ((getWifiManager(this).getWifiState() == WifiManager.WIFI_STATE_DISABLED)
                            || (getWifiManager(this).getWifiState() == WifiManager.WIFI_STATE_DISABLING)
                            || (getWifiManager(this).getWifiState() == WifiManager.WIFI_STATE_UNKNOWN)) {
                        try {
                            if (!getWifiManager(SFRWiFiService.this).isWifiEnabled()) {
                                getWifiManager(SFRWiFiService.this).setWifiEnabled(true);
                                // Another event will happen to finish the association process
                            }
                        } catch (Exception e) {
                            if (D > 0) {
                                String msg = "Exception on setWifiEnabled() : " + e.getMessage();
                            }
                        }
                    } else {
                        if (D > 0) {
                            String msg = "Should not happen - WifiState() = "
                                    + getWifiManager(this).getWifiState();
                        }
                    }

                } else {
                    if (currentState instanceof SFRWiFiConnectedState || currentState instanceof WiFiConnectedState) {
                        checkInternet();
                    } else if ((currentState instanceof SFRWiFiAuthentifiedState)
                            || (currentState instanceof SFRWiFiAlreadyAuthentifiedState)
                            || (currentState instanceof SFRWiFiAuthentifyingState)
                            || (currentState instanceof WiFiInternetCheckedState)) {
                        // Just check Internet connectivity
                        checkInternet();
                    } else {
                        // Scan the WiFi
                        rescan();
                    }
                }
            }
        } catch (Exception e) {
            if (D > 0) {
                String msg = "Exception on startSFRWiFiConnection() : " + e.getMessage();
            }
        }
    }

    /**
     * Associates the device with the best SFR WiFi hotspot found in the scan results.
     */
    private static void forceAssociation(SFRWiFiService object) {
        // Static helper that acts on the given service. It counts an attempt, picks the best
        // candidate, ensures a configured network exists for it, and forces the device onto it
        // with stronger steps as attempts grow. A 20-second restart watchdog covers the case where
        // nothing follows.
        final SFRWiFiService serviceObject = object;

        if (serviceObject.stopped) {
            return;
        }

        if (D >= 4) {
            String msg = "forceAssociation(), nb of association try: "
                    + serviceObject.associationTries.toString();
        }

        // Attempt limit: with 5 attempts already made this returns without acting. The counter is
        // incremented before choosing, so the first call works with associationTries equal to 1.
        if (serviceObject.associationTries >= 5) {
            // Too many attempts
            return;
        } else {
            serviceObject.associationTries++;
        }

        // Find the best valid SSID
        Hotspot newBestHotspot = serviceObject.findBestHotspot();
        if (!newBestHotspot.ssid.equals("")) {
            if (D >= 5) {
                String msg = "Here is the hotspot the device should connect to: "
                        + newBestHotspot.ssid + " " + newBestHotspot.bssid;
            }
            // Recorded before trying, so the target is known even if the connection events that
            // follow report a different access point.
            desiredBssid = newBestHotspot.bssid;
            // Notify the UI
            currentState.onInRange(serviceObject);
            serviceObject.showNotification(
                    serviceObject.getString(R.string.widget_notification_inrange_sfrwifi_hotspot), "", 2);
            // We have found the bestHotspot, launch the attempt to force the
            // association
            int networkId = serviceObject.findNetworkIdByBssid(newBestHotspot.ssid,
                    newBestHotspot.bssid);
            if (networkId == -1) {
                // Add the hotspot first
                networkId = serviceObject.setupHotspot(newBestHotspot.ssid,
                        newBestHotspot.bssid);
            } else {
                if (D >= 5) {
                    String msg = "This hotspot is already configured on the device : "
                            + networkId;
                }
            }

            WifiManager wifiManager = getWifiManager(serviceObject);
            // enableNetwork(id, false) first checks that the network can be enabled;
            // enableNetwork(id, true) then disables the other configured networks so the
            // supplicant can only pick this one. If either fails, a new scan cycle starts.
            if (wifiManager.enableNetwork(networkId, false)) {
                if (wifiManager.enableNetwork(networkId, true)) {
                    if (D >= 4) {
                        String msg = "reconnect current network - "
                                + serviceObject.associationTries;
                    }
                    // Escalation by attempt: 1 calls reconnect, 2 calls reassociate, 3 to 5 call
                    // disconnect followed by reconnect.
                    if (serviceObject.associationTries == 1) {
                        // Do a simple reconnect
                        wifiManager.reconnect();
                    } else if (serviceObject.associationTries == 2) {
                        wifiManager.reassociate();
                    } else {
                        // Do a complete re-connection
                        wifiManager.disconnect();
                        wifiManager.reconnect();

                    }
                    // The watchdog toggles Wi-Fi if no connection arrives in 20 seconds. The
                    // timestamp makes scan results in the next 5 seconds be skipped, so they
                    // cannot start an overlapping attempt.
                    serviceObject.scheduleWifiRestart(20);
                    lastScanTime = System.currentTimeMillis();
                } else {
                    serviceObject.rescan();
                }

            } else {
                serviceObject.rescan();
            }
        } else {
            // No candidate. States with a link, or with authentication under way, are left alone.
            // Otherwise non-listed networks are disabled so the device does not fall back to them,
            // a "lost" or "scanning" notification is shown, and a rescan begins.
            if ((currentState instanceof WiFiInternetNotCheckedState)
                    || (currentState instanceof WiFiInternetCheckingState)
                    || (currentState instanceof WiFiInternetCheckedState)) {
                // do nothing - general failure
            } else if ((currentState instanceof SFRWiFiAuthentifiedState)
                    || (currentState instanceof SFRWiFiAlreadyAuthentifiedState)
                    || (currentState instanceof SFRWiFiAuthentifyingState)
                    || (currentState instanceof SFRWiFiConnectedState)) {
                // do nothing - authentication failure
            } else {
                serviceObject.disableUnusedNetworks();
                if(currentState instanceof SFRWiFiInRangeState) {
                    serviceObject.showNotification(serviceObject.getString(R.string.widget_notification_sfrwifi_lost), "", 4);
                } else {
                    serviceObject.showNotification(serviceObject.getString(R.string.widget_notification_scan_wifi), "", 4);
                }

                currentState.onOutOfCoverage(serviceObject);

                // Try to scan
                serviceObject.rescan();
            }
        }
    }

    /**
     * Looks for a better SFR WiFi hotspot than the connected one and switches to it.
     */
    private static void switchToBetterHotspot(SFRWiFiService serviceObject, String connectedBssid) {
        // Called from processScanResults when the connected signal is below -85. It uses the same
        // candidate rule as findBestHotspot but does not touch desiredBssid. Acting needs a
        // candidate (bestRssi moved off -999) whose BSSID differs from the connected one, and the
        // switch is made only for widget-started sessions.
        if (!serviceObject.stopped) {
            List<ScanResult> listScanResult = getWifiManager(serviceObject).getScanResults();
            String bestSsid = null;
            String bestBssid = null;
            int bestRssi = -999;
            if (listScanResult != null) {
                for (ScanResult scanResult : listScanResult) {
                    if (D >= 4) {
                        String msg = "Scan = " + scanResult.SSID + " " + scanResult.level;
                    }
                    if (ValidSsids.isValidSsid(validSsids, scanResult.SSID)
                            && !blacklistedBssids.contains(scanResult.BSSID)) {
                        // Same ranking as findBestHotspot: a result must be above -80 and more
                        // than 5 above the current best to replace it.
                        if (scanResult.level > bestRssi + 5 && scanResult.level > -80) {
                            if (D >= 4) {
                                String msg = "Found a better SFR WiFi hotspot: "
                                        + scanResult.SSID + " " + scanResult.BSSID
                                        + " " + scanResult.level;
                            }
                            bestRssi = scanResult.level;
                            bestSsid = unquoteSsid(scanResult.SSID);
                            bestBssid = scanResult.BSSID;
                        } else if (scanResult.level <= -80) {
                            if (D >= 4) {
                                String msg = "SFR WiFi hotspot signal is not strong enough: "
                                        + scanResult.SSID + " " + scanResult.BSSID
                                        + " " + scanResult.level;
                            }
                        }
                    } else if (blacklistedBssids.contains(scanResult.BSSID)) {
                        if (D >= 4) {
                            String msg = "Blacklisted hotspot - Ignore it: "
                                    + scanResult.SSID + " " + scanResult.BSSID
                                    + " " + scanResult.level;
                        }
                    } else {
                        if (D >= 4) {
                            String msg = "Ignore this hotspot: " + scanResult.SSID
                                    + " " + scanResult.BSSID + " " + scanResult.level;
                        }
                    }
                }
            }

            if ((listScanResult != null && bestSsid != null)
                    || (currentState instanceof SFRWiFiAuthentifiedState)
                    || (currentState instanceof SFRWiFiAlreadyAuthentifiedState)
                    || (currentState instanceof WiFiInternetCheckedState)) {
                if (D >= 4) {
                    String msg = "Best SFR WiFi hotspot : " + bestSsid + " " + bestBssid;
                }
                if (bestRssi != -999) {
                    if (!bestBssid.equals(connectedBssid)) {
                        if (startedFromWidget) {
                            currentState.onInRange(serviceObject);
                            serviceObject.showNotification(
                                    serviceObject.getString(R.string.widget_notification_inrange_sfrwifi_hotspot), "", 2);
                            // findNetworkId prefers an exact SSID and BSSID configuration and
                            // falls back to one for the SSID without a BSSID. The matching entry
                            // then gets the chosen BSSID pinned through updateNetwork; a negative
                            // id from that call abandons the switch and rescans.
                            int networkId = serviceObject.findNetworkId(bestSsid, bestBssid);
                            if (networkId >= 0) {
                                if (D >= 4) {
                                    String msg = "retrieve netid " + networkId;
                                }
                                WifiManager wifiManager = getWifiManager(serviceObject);
                                for (WifiConfiguration wifiConfiguration : wifiManager.getConfiguredNetworks()) {
                                    if (wifiConfiguration.networkId == networkId) {
                                        wifiConfiguration.BSSID = bestBssid;
                                        networkId = wifiManager.updateNetwork(wifiConfiguration);
                                        if (networkId < 0) {
                                            serviceObject.rescan();
                                            return;
                                        }
                                    }
                                }
                                // Enable then enable with others disabled, as in forceAssociation;
                                // a failure in the second call rescans. Either way the method
                                // returns, since the connection events decide what comes next.
                                if (wifiManager.enableNetwork(networkId, false)) {
                                    if (!wifiManager.enableNetwork(networkId, true)) {
                                        serviceObject.rescan();
                                    }
                                    return;
                                }
                                serviceObject.rescan();
                                return;
                            }
                            if (D >= 4) {
                                String msg = "error retrieve netid " + networkId;
                            }
                            // No configuration matched, so every listed SSID is rebuilt from
                            // scratch by setupNetworks before a new scan.
                            serviceObject.setupNetworks();
                            serviceObject.rescan();
                        }
                    }
                }
            }
        }
    }

    /**
     * While attempts stay at most 3, this sets a 20-second watchdog, clears lastScanTime so the
     * coming results are processed at once, and starts a scan. Beyond 3 it only resets the
     * counter; for example, processScanResults raising the count from 3 to 4 leads to the reset
     * and no new scan.
     */
    private static void retryScan(SFRWiFiService object) {
        final SFRWiFiService serviceObject = object;

        if (serviceObject.stopped != true) {
            // Try to find the best network and retry to associate
            if (serviceObject.associationTries <= 3) {
                serviceObject.scheduleWifiRestart(20);
                lastScanTime = -1;

                getWifiManager(serviceObject).startScan();
            } else {
                serviceObject.associationTries = 0;
            }
        }
    }

    /**
     * The longer 25-second delay gives a disconnect in an unhandled state time to recover by
     * itself before Wi-Fi is toggled.
     */
    private static void restartWifiLater(SFRWiFiService serviceObject) {
        serviceObject.scheduleWifiRestart(25);
    }

    /**
     * Returns the network id to use, or -1 when ssid is null or empty or adding fails. The first
     * configuration whose unquoted SSID matches ignoring case is updated in place; otherwise a new
     * open configuration (key management NONE) is added. In both cases the network is enabled with
     * the others disabled.
     */
    private int setupHotspot(String ssid, String bssid) {
        if (D >= 4) {
            String msg = "setupOrUpdateSFRWiFiHotspot - " + ssid + " " + bssid;
        }

        int sfrwifinetid = -1;
        if (ssid != null && (!ssid.equals(""))) {
            List<WifiConfiguration> listWifiConfig = getWifiManager(SFRWiFiService.this)
                    .getConfiguredNetworks();

            // Check if the network is already configured for WiFi
            WifiConfiguration inetConfig = null;
            if (listWifiConfig != null) {
                if (D >= 5) {
                    String msg = "listWifiConfig Size = " + listWifiConfig.size();
                    msg = "SSID to find in the configured network:" + ssid;
                }
                for (WifiConfiguration wifiConfiguration : listWifiConfig) {
                    String wifiSSID = unquoteSsid(wifiConfiguration.SSID);
                    if (wifiSSID != null && wifiSSID.equalsIgnoreCase(ssid)) {
                        inetConfig = wifiConfiguration;
                        if (D >= 5) {
                            String msg = "Found WifiConfig " + wifiConfiguration.SSID
                                    + " " + wifiConfiguration.BSSID;
                        }
                        break;
                    }
                }
            }

            if (inetConfig != null) {
                if (D >= 3) {
                    String msg = "use inetConfig " + inetConfig.networkId;
                }
                // The BSSID is pinned and the priority raised before updateNetwork.
                // saveConfiguration then persists the change before the network is enabled.
                inetConfig.BSSID = bssid;
                inetConfig.status = WifiConfiguration.Status.DISABLED;
                // Increase the priority
                int priority = 40;
                inetConfig.priority = priority;

                getWifiManager(SFRWiFiService.this).updateNetwork(inetConfig);
                boolean isSaved = getWifiManager(SFRWiFiService.this)
                        .saveConfiguration();
                if (D >= 4) {
                    String msg = "WiFi saveConfiguration " + isSaved;
                }
                boolean result = getWifiManager(SFRWiFiService.this)
                        .enableNetwork(inetConfig.networkId, true);
                if (D >= 4) {
                    String msg = "result enable network " + result;
                }

                sfrwifinetid = inetConfig.networkId;
            } else {
                if (D >= 4) {
                    String msg = "setupNewSFRWiFiHotspot - " + ssid + " " + bssid;
                }
                // Create the WiFi configuration
                if (ssid != null && (!ssid.equals(""))) {

                    WifiConfiguration sfrwificonfig = new WifiConfiguration();
                    // init config
                    sfrwificonfig.allowedAuthAlgorithms.clear();
                    sfrwificonfig.allowedGroupCiphers.clear();
                    sfrwificonfig.allowedKeyManagement.clear();
                    sfrwificonfig.allowedPairwiseCiphers.clear();
                    sfrwificonfig.allowedProtocols.clear();
                    // WifiConfiguration.SSID needs the SSID in double quotes for a plain-text
                    // name, hence quoteSsid.
                    sfrwificonfig.SSID = quoteSsid(ssid);
                    if (!bssid.equals("")) {
                        sfrwificonfig.BSSID = bssid;
                    }
                    int priority = 40;
                    sfrwificonfig.allowedKeyManagement
                            .set(WifiConfiguration.KeyMgmt.NONE);
                    sfrwificonfig.priority = priority;
                    sfrwificonfig.status = WifiConfiguration.Status.ENABLED;

                    sfrwifinetid = getWifiManager(SFRWiFiService.this)
                            .addNetwork(sfrwificonfig);
                    if (sfrwifinetid >= 0) {
                        if (D >= 4) {
                            String msg = "sfrwifinetid " + sfrwifinetid;
                        }
                        boolean result = getWifiManager(SFRWiFiService.this).enableNetwork(
                                sfrwifinetid, true);
                        if (D >= 4) {
                            String msg = "Enabling Network returned " + result;
                        }

                    } else {
                        if (D >= 4) {
                            String msg = "error sfrwifinetid " + sfrwifinetid;
                        }
                        // A second addNetwork is tried after a failure, but its id is not kept, so
                        // the method still returns the negative value.
                        getWifiManager(SFRWiFiService.this).addNetwork(sfrwificonfig);
                    }
                }
            }

        }
        return sfrwifinetid;
    }

    /**
     * Returns the network id configured for this SSID and BSSID, or else the one
     * configured for this SSID without BSSID, or -1.
     */
    private int findNetworkId(String ssid, String bssid) {
        List<WifiConfiguration> listWifiConfig = getWifiManager(SFRWiFiService.this)
                .getConfiguredNetworks();
        int alternativeNetworkId = -1;
        int networkId = -1;
        if (listWifiConfig != null) {
            if (D >= 5) {
                String msg = "listWifiConfig Size = " + listWifiConfig.size();
                msg = "SSID/BSSID to find in the configured network:" + ssid + " " + bssid;
            }
            // SSIDs are compared ignoring case after unquoting. An exact BSSID match ends the loop
            // at once. Entries without a BSSID only fill the fallback, and a later such entry
            // replaces an earlier one.
            for (WifiConfiguration wifiConfiguration : listWifiConfig) {
                String wifiSSID = unquoteSsid(wifiConfiguration.SSID);
                if (wifiSSID != null && wifiSSID.equalsIgnoreCase(ssid)) {
                    if (wifiConfiguration.BSSID == null) {
                        alternativeNetworkId = wifiConfiguration.networkId;
                    } else if (wifiConfiguration.BSSID.equalsIgnoreCase(bssid)) {
                        networkId = wifiConfiguration.networkId;
                        if (D >= 5) {
                            String msg = "WifiConfig found for " + wifiConfiguration.SSID
                                    + " " + wifiConfiguration.BSSID;
                        }
                        break;
                    } else {
                        if (D >= 5) {
                            String msg = "no match with " + wifiConfiguration.SSID
                                    + " " + wifiConfiguration.BSSID;
                        }
                    }
                }
            }
        }
        if (networkId == -1) {
            if (D >= 5) {
                String msg = "return alternativeNetworkIDforSSID :" + alternativeNetworkId;
            }
        } else {
            if (D >= 5) {
                String msg = "return inetDSSID :" + networkId;
            }
            alternativeNetworkId = networkId;
        }
        return alternativeNetworkId;
    }

    /**
     * Returns the network id configured for exactly this SSID and BSSID, or -1.
     */
    private int findNetworkIdByBssid(String ssid, String bssid) {
        int networkId = -1;
        List<WifiConfiguration> listWifiConfig = getWifiManager(SFRWiFiService.this)
                .getConfiguredNetworks();
        if (listWifiConfig != null) {
            if (D >= 5) {
                String msg = "listWifiConfig Size = " + listWifiConfig.size();
                msg = "SSID/BSSID to find in the configured network:" + ssid + " " + bssid;
            }
            for (WifiConfiguration wifiConfiguration : listWifiConfig) {
                String wifiSSID = unquoteSsid(wifiConfiguration.SSID);
                if (wifiSSID != null && wifiSSID.equalsIgnoreCase(ssid)) {
                    // Unlike findNetworkId, configurations without a BSSID never match here, so an
                    // SSID-only configuration leads forceAssociation to call setupHotspot.
                    if (wifiConfiguration.BSSID != null) {
                        if (wifiConfiguration.BSSID.equalsIgnoreCase(bssid)) {
                            networkId = wifiConfiguration.networkId;
                            if (D >= 5) {
                                String msg = "WifiConfig found for " + wifiConfiguration.SSID
                                        + " " + wifiConfiguration.BSSID;
                            }
                            break;
                        }
                        if (D >= 5) {
                            String msg = "no match with " + wifiConfiguration.SSID
                                    + " " + wifiConfiguration.BSSID;
                        }
                    }
                }
            }
        }
        if (D >= 5) {
            String msg = "return inetDSSID :" + networkId;
        }
        return networkId;
    }

    /**
     * Wraps a plain SSID in double quotes for WifiConfiguration. Example: MyNet becomes "MyNet"
     * with quotes, while a value already starting and ending with a quote is returned unchanged.
     * An empty string stays empty.
     */
    static private String quoteSsid(String ssid) {
        String quotedSsid = ssid;
        final String quote = "\"";

        final int lastPos = ssid.length() - 1;
        if (TextUtils.isEmpty(ssid)) {
            quotedSsid = "";
            // already quoted?
        } else if (lastPos < 0 || (ssid.charAt(0) == quote.charAt(0) && ssid.charAt(lastPos) == quote.charAt(0))) {
            quotedSsid = ssid;
        } else {
            quotedSsid = quote + ssid + quote;
        }
        return quotedSsid;
    }

    /**
     * Strips at most one leading and one trailing double quote, each on its own; null stays null.
     * Example: "Net" with quotes becomes Net, while a lone quote character is kept because of the
     * length checks.
     */
    static public String unquoteSsid(String quotedSsid) {
        String ssid;
        if (D >= 4) {
            String msg = "SSID=" + quotedSsid;
        }
        if (quotedSsid == null) {
            ssid = null;
        } else {
            ssid = quotedSsid;
            final String quote = "\"";
            if (ssid.startsWith(quote) && ssid.length() > 1) {
                ssid = ssid.substring(1);
            }

            if (ssid.endsWith(quote) && ssid.length() > 1) {
                ssid = ssid.substring(0, ssid.length() - 1);
            }
        }
        return ssid;
    }


    /**
     * Throttled to once per 5 seconds. In searching or failed states, any non-empty scan result
     * leads to forceAssociation. In connected states it checks the link instead: it may switch to
     * a stronger access point and replays the current network state through the receiver, or
     * counts a failed attempt when there is no IP address.
     */
    private void processScanResults(Context context) {
        // Do not process scan results again less than 5 seconds after the last processing
        long now = System.currentTimeMillis();
        if (lastScanTime != -1 && (now - lastScanTime) <= 5 * 1000) {
            if (D >= 4) {
                String msg = "Do not process the scan - lastCalled = "
                        + lastScanTime + "  - now = " + now;
            }
        } else {
            WifiManager wifi = null;
            wifi = getWifiManager(SFRWiFiService.this);

            List<ScanResult> listScanResult = wifi.getScanResults();

            if (D >= 5) {
                String msg = "desiredBSSID " + desiredBssid;
            }

            if (D >= 4) {
                String msg = "Process the scan - lastCalled = " + lastScanTime
                        + "now = " + now;
            }
            if ((currentState instanceof SFRWiFiInRangeState)
                    || (currentState instanceof SFRWiFiOutCoverageState)
                    || (currentState instanceof SFRWiFiAuthentFailedState)
                    || (currentState instanceof SFRWiFiFailedTryWithAnotherHotspotState)
                    || (currentState instanceof StartState)
                    || (currentState instanceof WiFiInternetNotCheckedState)) {
                if (D >= 5) {
                    String msg = "getScanResults size : " + listScanResult.size();
                    msg = "getScanResults : " + listScanResult.toString();
                }
                if (listScanResult.size() > 0) {
                    // Cancel alarm first
                    if (!(currentState instanceof SFRWiFiFailedTryWithAnotherHotspotState)
                            && !(currentState instanceof SFRWiFiInRangeState)) {
                        cancelRestartAlarm();
                        // Update time
                        lastScanTime = now;
                        associationTries = 0;
                    }

                    forceAssociation(SFRWiFiService.this);
                }
            } else {
                WifiInfo info = null;
                info = wifi.getConnectionInfo();

                if (D >= 5) {
                    String msg = "wifiInfo : " + info.toString();
                    msg = "wifiInfo SSID : " + unquoteSsid(info.getSSID());
                    msg = "wifiInfo getIpAddress : " + info.getIpAddress();
                }

                // No SSID means nothing to check yet; stamping the time makes the next 5 seconds
                // of scan results be skipped.
                if (info.getSSID() == null) {
                    // this is used to reset the timer
                    lastScanTime = now;
                    associationTries = 0;
                } else {
                    if (D >= 5) {
                        String msg = "DHCP Info: " + wifi.getDhcpInfo().toString();
                    }
                    // && binds tighter than ||, so this reads as (WifiInfo has a non-zero IP) or
                    // (DHCP has a non-zero IP).
                    if (info != null && info.getIpAddress() != 0 || wifi.getDhcpInfo().ipAddress != 0) {
                        lastScanTime = now;
                        associationTries = 0;
                        if (D >= 4) {
                            String msg = "Rssi of connected hotspot: " + info.getRssi();
                        }
                        // A signal below -85 triggers the search for a stronger access point,
                        // except while authentication is running in SFRWiFiAuthentifyingState.
                        if (info.getRssi() < -85 && !(currentState instanceof SFRWiFiAuthentifyingState)) {
                            if (D >= 4) {
                                String msg = "The hotspot signal is very low " + info.getRssi()
                                        + " -  could be a problem for Internet access";
                            }
                            switchToBetterHotspot(SFRWiFiService.this, info.getBSSID());
                        }
                        // Process the current WiFi network state as a network state change
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Reuses the CONNECTED logic of the receiver for the current link. If
                        // ConnectivityManager is unavailable, the extra is null and no case in the
                        // receiver runs.
                        NetworkInfo networkInfo = cm != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
                        Intent networkStateIntent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                        networkStateIntent.putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo);
                        wifiStateReceiver.onReceive(context, networkStateIntent);
                    } else {
                        if (D >= 4) {
                            String msg = "Not really connected yet...IP :"
                                    + info.getIpAddress();
                        }

                        associationTries++;
                        retryScan(SFRWiFiService.this);
                    }
                }
            }
        }

    }

    /**
     * Picks the listed, non-blacklisted scan result with the best signal above -80 and returns it
     * as a Hotspot with empty strings when none qualifies. desiredBssid is also set to the result,
     * which is null when nothing qualifies.
     */
    private Hotspot findBestHotspot() {
        List<ScanResult> listScanResult = null;
        listScanResult = getWifiManager(SFRWiFiService.this).getScanResults();
        String bestSsid = null;
        String bestBssid = null;
        int bestRssi = -999;
        if (listScanResult != null) {
            for (ScanResult scanResult : listScanResult) {
                if (D >= 5) {
                    String msg = "Scan = " + scanResult.SSID + " "
                            + scanResult.level;
                }
                if (ValidSsids.isValidSsid(validSsids, scanResult.SSID)
                        && !blacklistedBssids.contains(scanResult.BSSID)) {
                    // A result replaces the best only if it is above -80 and more than 5 above the
                    // current best, so scan order matters. Example: levels -70, -67, -60 give best
                    // -70, then keep -70 since -67 is not above -65, then -60 since it is above
                    // -65.
                    if (scanResult.level > bestRssi + 5 && scanResult.level > -80) {
                        if (D >= 5) {
                            String msg = "Found a better SFR WiFi hotspot: "
                                    + scanResult.SSID + " " + scanResult.BSSID
                                    + " " + scanResult.level;
                        }
                        bestRssi = scanResult.level;
                        bestSsid = unquoteSsid(scanResult.SSID);
                        bestBssid = scanResult.BSSID;
                    } else if (scanResult.level <= -80) {
                        if (D >= 5) {
                            String msg = "SFR WiFi hotspot signal is not strong enough: "
                                    + scanResult.SSID
                                    + " "
                                    + scanResult.BSSID
                                    + " "
                                    + scanResult.level;
                        }
                    }
                } else if (blacklistedBssids.contains(scanResult.BSSID)) {
                    if (D >= 2) {
                        String msg = "Blacklisted hotspot - Ignore it: "
                                + scanResult.SSID + " " + scanResult.BSSID
                                + " " + scanResult.level;
                    }
                } else {
                    if (D >= 5) {
                        String msg = "Ignore this hotspot: " + scanResult.SSID
                                + " " + scanResult.BSSID + " "
                                + scanResult.level;
                    }
                }

            }
        }

        Hotspot newBestHotspot = new Hotspot();
        if (bestSsid == null) {
            newBestHotspot.ssid = "";
        } else {
            newBestHotspot.ssid = bestSsid;
        }
        if (bestBssid == null) {
            newBestHotspot.bssid = "";
        } else {
            newBestHotspot.bssid = bestBssid;
        }

        desiredBssid = bestBssid;

        return newBestHotspot;
    }

    /**
     * Inner holder for a chosen access point; an empty ssid is how callers tell that there is no
     * candidate.
     */
    private final class Hotspot {
        String ssid = "";
        String bssid = "";
    }

    /**
     * Starts one search cycle: SFRWiFiOutCoverageState, a notification chosen by whether more than
     * 3 attempts were made, a 20-second restart watchdog, a cleared scan throttle, then an
     * immediate scan. If no results lead to a connection, the RESTART_WIFI alarm toggles Wi-Fi.
     */
    private void rescan() {
        if (stopped != true) {
            changeState(currentState, stateSFRWiFiOutCoverage);
            if (associationTries <= 3) {
                showNotification(getString(R.string.widget_notification_scan_wifi), "", 4);
            } else {
                showNotification(getString(R.string.widget_notification_no_sfrwifi_hotspot), "", 4);
            }
            scheduleWifiRestart(20);
            // Reset last time we did a scan
            lastScanTime = -1;
            // Do an immediate scan
            getWifiManager(SFRWiFiService.this).startScan();
        }
    }

    /**
     * Only configurations in ENABLED status with an SSID outside the list are disabled; listed
     * SSIDs and already disabled entries are left as they are.
     */
    private void disableUnusedNetworks() {
        List<WifiConfiguration> listWifiConfig = getWifiManager(SFRWiFiService.this)
                .getConfiguredNetworks();
        for (WifiConfiguration inetConfig : listWifiConfig) {
            if (inetConfig.status == WifiConfiguration.Status.ENABLED) {
                if (!ValidSsids.isValidSsid(validSsids, unquoteSsid(inetConfig.SSID))) {
                    getWifiManager(SFRWiFiService.this).disableNetwork(inetConfig.networkId);
                }
            }

        }
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm 500 seconds (8 minutes 20 seconds) ahead that broadcasts
     * CHECK_INTERNET. AlarmManager.set replaces any alarm with an equal PendingIntent, so only one
     * re-check is ever pending.
     */
    private static void scheduleInternetCheck(SFRWiFiService object) {
        SFRWiFiService serviceObject = object;
        Intent i;
        i = new Intent("com.welvelia.android.sfrwifi.intent.action.CHECK_INTERNET");

        PendingIntent appIntent = PendingIntent.getBroadcast(serviceObject.getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.SECOND, 500);
        AlarmManager alarmManager;
        alarmManager = (AlarmManager) serviceObject.getApplicationContext().getSystemService(ALARM_SERVICE);
        // Schedule the alarm!
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), appIntent);
    }

    /**
     * Uses RTC rather than RTC_WAKEUP, so a sleeping device handles it on its next wake. Each call
     * replaces the pending restart: forceAssociation at t=0 sets t+20 s, and a rescan at t=10 s
     * moves it to t+30 s.
     */
    private void scheduleWifiRestart(int delay) {
        if (D >= 4) {
            String msg = "startAlarmToRestartWifi " + delay;
        }

        // Build intent to restart wifi
        Intent i = new Intent("com.welvelia.android.sfrwifi.intent.action.RESTART_WIFI");
        PendingIntent appIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                i, 0);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.SECOND, delay);
        AlarmManager alarmManager;
        alarmManager = (AlarmManager) getApplicationContext().getSystemService(
                ALARM_SERVICE);
        // Schedule the alarm!
        alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), appIntent);
    }

    private void cancelInternetCheckAlarm() {
        // Built with the same action and request code as in scheduleInternetCheck, so the
        // PendingIntent matches and cancel removes that alarm.
        Intent i = new Intent("com.welvelia.android.sfrwifi.intent.action.CHECK_INTERNET");
        PendingIntent appIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                i, 0);
        AlarmManager alarmManager;
        alarmManager = (AlarmManager) getApplicationContext().getSystemService(
                ALARM_SERVICE);
        alarmManager.cancel(appIntent);
    }

    private void cancelRestartAlarm() {
        // Must stay equal to the intent in scheduleWifiRestart (same action, request code 0) for
        // cancel to find the pending restart.
        Intent i = new Intent("com.welvelia.android.sfrwifi.intent.action.RESTART_WIFI");
        PendingIntent appIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                i, 0);
        AlarmManager alarmManager;
        alarmManager = (AlarmManager) getApplicationContext().getSystemService(
                ALARM_SERVICE);
        alarmManager.cancel(appIntent);
    }

    private void checkInternet() {
        // For a listed SSID, stored credentials are used when present with a non-blank first
        // entry; otherwise the login from SFRWiFiApplication is used and isFromApp is true.
        // Unlisted SSIDs pass empty credentials. The state then moves to authenticating or
        // Internet-checking, and a new InternetChecker replaces the old one.
        if (stopped != true) {
            String username = "";
            String password = "";
            Boolean isFromApp = false;

            WifiInfo info = null;
            WifiManager wifi = null;
            wifi = getWifiManager(SFRWiFiService.this);
            info = wifi.getConnectionInfo();
            if (info.getSSID() != null) {
                String ssid = unquoteSsid(info.getSSID());
                if (D >= 4) {
                    String msg = "Check if it is a SFR WiFi hotspot for " + ssid;
                }
                // Checking ssid to see if it is a WiFi hotspot
                if (ValidSsids.isValidSsid(validSsids, ssid)) {
                    String[] credentials = AppManagerPreferences.loadCredentials(getApplicationContext());
                    if (credentials == null || credentials[0].trim().equals("")) {
                        username = ((SFRWiFiApplication) getApplication()).getAdslLogin();
                        password = ((SFRWiFiApplication) getApplication()).getAdslPassword();
                        isFromApp = true;

                        if (D >= 4) {
                            String msg = "username / password " + username + " / " + password;
                        }
                        // With no usable credentials no checker is started: the state becomes
                        // authentication failed and an error notification appears; a widget
                        // session also shuts the service down.
                        if ((username.equals("")) || (password.equals(""))) {
                            // Credentials are missing, switch to authentFailed state
                            currentState.onAuthentFailed(SFRWiFiService.this,
                                    "ERROR_NO_ADSL_CREDENTIALS");
                            showNotification(getString(R.string
                                    .widget_notification_no_neuf_credentials_sfrwifi), "", 3);
                            if (startedFromWidget) {
                                onDestroy();
                            }
                            return;
                        }
                    } else {
                        username = credentials[0];
                        password = credentials[1];
                        isFromApp = false;
                    }
                }
            }

            if (D >= 4) {
                String msg = "username/password : " + username + "/" + password;
            }
            // Only the two freshly connected states move on; in other states the checker runs
            // without a state change and its result message drives the next transition.
            if (currentState instanceof SFRWiFiConnectedState) {
                currentState.onAuthentifying(SFRWiFiService.this);
            } else if (currentState instanceof WiFiConnectedState) {
                currentState.onWiFiInternetChecking(SFRWiFiService.this);
            }
            if (internetChecker != null) {
                internetChecker.stop();
            }

            ServiceHandler handler = new ServiceHandler(SFRWiFiService.this);
            internetChecker = new InternetChecker(username, password, isFromApp, handler);
            internetChecker.start();
        }
    }

    /**
     * Receives InternetChecker results. The service is held through a WeakReference, so a pending
     * message does not keep it reachable; if it was collected the message is dropped. Message code
     * 3 carries an error string in obj; codes 7, 10 and 9 are success outcomes; codes 2, 4, 5 and
     * 6 are ignored.
     */
    static final class ServiceHandler extends EventHandler {

        WeakReference<SFRWiFiService> serviceRef;

        ServiceHandler(SFRWiFiService service) {
            serviceRef = new WeakReference<SFRWiFiService>(service);
        }

        @Override
        public final void handleMessage(Message msg) {
            final SFRWiFiService serviceObject = serviceRef.get();
            if (serviceObject != null) {
                switch (msg.what) {
                    // Credential errors and the certificate error end in authentication failed
                    // with a specific notification; for widget sessions the first two also destroy
                    // the service and reset all app data. Any other error blacklists the current
                    // access point and tries another one, if findBestHotspot finds one.
                    case 3:
                        String errMsg = (String) msg.obj;
                        if (D > 0) {
                            String logMessage = "MSG_ERROR " + errMsg;
                        }
                        if (serviceObject.tracker != null) {
                            serviceObject.tracker.trackEvent("ws_wispr", "error", errMsg);
                        }
                        if (errMsg.equals("ERROR_BAD_CREDENTIALS")) {
                            currentState.onAuthentFailed(serviceObject, errMsg);
                            serviceObject.showNotification(serviceObject.getString(R.string
                                    .widget_notification_bad_credentials_sfrwifi), "", 3);
                            if (startedFromWidget) {
                                if (serviceObject.tracker != null) {
                                    serviceObject.tracker.trackEvent("reset", "reset_error_ws", null);
                                }
                                serviceObject.onDestroy();
                                ((SFRWiFiApplication) serviceObject.getApplicationContext()).resetAllData(true);
                            }

                        } else if (errMsg.equals("ERROR_BAD_CREDENTIALS_ADSL_ID")) {
                            currentState.onAuthentFailed(serviceObject, errMsg);
                            serviceObject.showNotification(
                                    serviceObject.getString(R.string.widget_notification_bad_neuf_credentials_sfrwifi),
                                    "", 3);
                            if (startedFromWidget) {
                                if (serviceObject.tracker != null) {
                                    serviceObject.tracker.trackEvent("reset", "reset_error_ws", null);
                                }
                                serviceObject.onDestroy();
                                ((SFRWiFiApplication) serviceObject.getApplicationContext()).resetAllData(true);
                            }

                        } else if (errMsg.equals("nopeercertificate_exception")) {
                            currentState.onAuthentFailed(serviceObject, errMsg);
                            serviceObject.showNotification(
                                    serviceObject.getString(R.string.widget_notification_nopeercertificate_sfrwifi),
                                    "", 3);
                            if (startedFromWidget) {
                                serviceObject.onDestroy();
                            }
                        } else {
                            serviceObject.showNotification(
                                    serviceObject.getString(R.string.widget_notification_connecting_sfrwifi_hotspot),
                                    "", 2);
                            // Update the list of bssid for which we had problems
                            SFRWiFiService thisObject = null;
                            thisObject = serviceRef.get();
                            if (thisObject != null) {
                                String problemBssid = thisObject.getCurrentBssid();
                                String problemSsid = thisObject.getCurrentSsid();
                                // Update blacklisted access points
                                if (blacklistedBssids.size() >= 10) {
                                    blacklistedBssids.clear();
                                }
                                blacklistedBssids.add(problemBssid);
                                if (D >= 4) {
                                    String blacklistMessage = "Added in the black list: SSID "
                                            + problemSsid + " BSSID "
                                            + problemBssid;
                                }

                                //Service logger - log blacklist events
                                if (SFRWiFiApplication.getInstance() != null) {
                                    ServiceStateLogger.logEvent(SFRWiFiApplication.getInstance(), "service_state", "add_to_blacklist", problemBssid);
                                }

                            }
                            // Find the best SSID
                            Hotspot newBestHotspot = serviceObject.findBestHotspot();
                            // With a candidate, the state moves to trying another hotspot and
                            // forceAssociation takes over, within its 5-attempt limit. Without
                            // one, authentication failed is final until a disconnect or RSSI event
                            // starts a new search.
                            if (!newBestHotspot.ssid.equals("")) {
                                // Try another hotspot
                                currentState.onFailedTryAnotherHotspot(serviceObject, errMsg);
                                forceAssociation(serviceObject);
                            } else {
                                // No luck
                                currentState.onAuthentFailed(serviceObject, errMsg);
                            }
                        }
                        break;
                    case 2:
                        break;
                    case 4:
                        break;
                    case 5:
                        break;
                    case 6:
                        break;
                    case 7:
                        String connectedSSID;

                        // The notification and tracking event fire only when entering an
                        // authenticated state, so a periodic re-check that succeeds does not
                        // repeat them. The state callback and the 500-second re-check alarm always
                        // run.
                        if (!(getCurrentState() instanceof SFRWiFiAuthentifiedState) && !(getCurrentState() instanceof SFRWiFiAlreadyAuthentifiedState)) {
                            connectedSSID = unquoteSsid(getWifiManager(serviceObject).getConnectionInfo().getSSID());
                            serviceObject.showNotification(serviceObject.getString(R.string.widget_notification_authenticated_sfrwifi_hotspot), connectedSSID, 1);
                            if (serviceObject.tracker != null) {
                                serviceObject.tracker.trackEvent("ws_wispr", "ok", "wispr_authenticated");
                            }
                        }
                        currentState.onAuthentified(serviceObject);

                        // Schedule the Internet checker
                        scheduleInternetCheck(serviceObject);

                        break;
                    case 10:
                        // Same as code 7 but via onAlreadyAuthentified, and it also keeps the
                        // periodic re-check going.
                        if (!(getCurrentState() instanceof SFRWiFiAuthentifiedState) && !(getCurrentState() instanceof SFRWiFiAlreadyAuthentifiedState)) {
                            connectedSSID = unquoteSsid(getWifiManager(serviceObject).getConnectionInfo().getSSID());
                            serviceObject.showNotification(serviceObject.getString(R.string.widget_notification_authenticated_sfrwifi_hotspot), connectedSSID, 1);
                            if (serviceObject.tracker != null) {
                                serviceObject.tracker.trackEvent("ws_wispr", "ok", "wispr_already_authenticated");
                            }
                        }
                        currentState.onAlreadyAuthentified(serviceObject);

                        //Schedule the Internet checker
                        scheduleInternetCheck(serviceObject);
                        break;
                    case 9:
                        // Internet confirmed on an unlisted network; no re-check alarm is set on
                        // this path.
                        if (!(getCurrentState() instanceof WiFiInternetCheckedState)) {
                            connectedSSID = unquoteSsid(getWifiManager(serviceObject).getConnectionInfo().getSSID());
                            serviceObject.showNotification(serviceObject.getString(R.string.widget_notification_authenticated_sfrwifi_hotspot), connectedSSID, 1);
                            if (serviceObject.tracker != null) {
                                serviceObject.tracker.trackEvent("ws_wispr", "ok", "wispr_success_internet_checked");
                            }
                        }
                        currentState.onWiFiInternetChecked(serviceObject);
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }

        }
    }

    /**
     * 1 in the AIRPLANE_MODE_ON system setting means on. Any other value, or a missing setting,
     * gives false, so the initial true is never returned.
     */
    public static boolean isAirplaneModeOn(Context context) {
        boolean enabled = true;
        try {
            if (Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON) == 1) {
                enabled = true;
            } else {
                enabled = false;
            }
        } catch (Settings.SettingNotFoundException ex) {
            enabled = false;
        }
        return enabled;
    }

    /**
     * Rebuilds the Wi-Fi configuration: removes each entry whose SSID is empty or listed, trying
     * removeNetwork a second time on failure. It then adds one open, BSSID-free configuration per
     * listed SSID and saves. Each enableNetwork call with disableOthers true disables the other
     * configured networks.
     */
    private void setupNetworks() {
        List<WifiConfiguration> listWifiConfig = getWifiManager(SFRWiFiService.this)
                .getConfiguredNetworks();
        if (listWifiConfig != null) {
            if (D >= 4) {
                String msg = "listWifiConfig Size = " + listWifiConfig.size();
            }
            // remove the networks without SSID and the valid SSID networks
            for (WifiConfiguration inetConfig : listWifiConfig) {
                String ssid = unquoteSsid(inetConfig.SSID);
                if (ssid == null) {
                    ssid = "";
                }
                if (ssid.equals("") || ValidSsids.isValidSsid(validSsids, ssid)) {
                    if (getWifiManager(SFRWiFiService.this).removeNetwork(
                            inetConfig.networkId)) {
                        if (D >= 4) {
                            String msg = "remove : " + ssid;
                        }
                    } else {
                        if (D >= 4) {
                            String msg = "error remove : " + ssid;
                        }
                        getWifiManager(SFRWiFiService.this).removeNetwork(
                                inetConfig.networkId);
                    }
                }
            }
            for (int i = 0; i < validSsids.length; i++) {
                String ssid = validSsids[i];
                String bssid = "";
                if (D >= 4) {
                    String msg = "setupNetwork - " + ssid + " " + bssid;
                }

                if (ssid != null && (!ssid.equals(""))) {

                    WifiConfiguration sfrwificonfig = new WifiConfiguration();
                    // init config
                    sfrwificonfig.allowedAuthAlgorithms.clear();
                    sfrwificonfig.allowedGroupCiphers.clear();
                    sfrwificonfig.allowedKeyManagement.clear();
                    sfrwificonfig.allowedPairwiseCiphers.clear();
                    sfrwificonfig.allowedProtocols.clear();
                    sfrwificonfig.SSID = quoteSsid(ssid);
                    if (!bssid.equals("")) {
                        sfrwificonfig.BSSID = bssid;
                    }
                    int priority = 40;
                    sfrwificonfig.allowedKeyManagement
                            .set(WifiConfiguration.KeyMgmt.NONE);
                    sfrwificonfig.priority = priority;
                    sfrwificonfig.status = WifiConfiguration.Status.ENABLED;

                    int sfrwifinetid = getWifiManager(SFRWiFiService.this)
                            .addNetwork(sfrwificonfig);
                    if (sfrwifinetid >= 0) {
                        if (D >= 4) {
                            String msg = "sfrwifinetid " + sfrwifinetid;
                        }
                        boolean result = getWifiManager(SFRWiFiService.this).enableNetwork(
                                sfrwifinetid, true);
                        if (D >= 4) {
                            String msg = "Enabling Network returned " + result;
                        }

                    } else {

                        if (D >= 4) {
                            String msg = "error sfrwifinetid " + sfrwifinetid;
                        }
                        getWifiManager(SFRWiFiService.this).addNetwork(sfrwificonfig);

                    }
                }
            }
            boolean isSaved = getWifiManager(SFRWiFiService.this).saveConfiguration();
            if (D >= 4) {
                String msg = "Saving Configuration returned " + isSaved;
            }
        }
    }

    /**
     * Update UI applications
     */
    private void notifyListeners() {

        // Every listener gets onStateChanged with the state in place at call time. The widget is
        // sent an explicit broadcast only when instances of it exist.
        for (ServiceListener l : listeners) {
            l.onStateChanged(currentState);
            if (D >= 5) {
                String msg = "listener : " + l.toString();
            }
        }
        if (appWidgetManager != null && projectWidget != null) {
            if (appWidgetManager.getAppWidgetIds(projectWidget).length > 0) {
                Intent intentWidget = new Intent(getApplicationContext(), SFRWiFiWidget.class);
                if (currentState.equals(stateStart)) {
                    intentWidget.setAction("com.welvelia.android.sfrwifi.intent.action.SERVICE_START");
                } else {
                    intentWidget.setAction("com.welvelia.android.sfrwifi.intent.action.STATE_CHANGE");
                }
                sendBroadcast(intentWidget);
            }
        }
    }

    /**
     * Shows or updates the service notification, only when started from the widget.
     * The type selects the icon: 1 authenticated (with text), 3 error, others searching.
     */
    private void showNotification(String notificationTitle, String notificationText, int iconType) {
        // Nothing is shown unless the session came from the widget and monitoring is running. A
        // title equal to the last one shown is ignored even if the text or icon differ; pause
        // clears lastNotificationTitle.
        if (startedFromWidget) {
            if (D >= 4) {
                String msg = "showNotification Received : " + notificationTitle + " " + notificationText + " " + iconType;
            }
            if (!stopped) {
                if (D >= 4) {
                    String msg = "oldNotification : " + lastNotificationTitle;
                }
                if (!lastNotificationTitle.equals(notificationTitle)) {
                    // Update notification content
                    lastNotificationTitle = notificationTitle;
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                            getApplicationContext());
                    if (iconType == 1) {
                        notificationBuilder.setSmallIcon(R.drawable.sfrwifi_icn_notification_wifi_on);
                        notificationBuilder.setContentText(notificationText);
                    } else if (iconType == 2) {
                        notificationBuilder.setSmallIcon(R.drawable.sfrwifi_icn_notification_wifi_search);
                    } else if (iconType == 3) {
                        notificationBuilder.setSmallIcon(R.drawable.sfrwifi_icn_notification_wifi_off);
                    } else {
                        notificationBuilder.setSmallIcon(R.drawable.sfrwifi_icn_notification_wifi_search);
                    }
                    notificationBuilder.setContentTitle(notificationTitle);
                    notificationBuilder.setTicker(notificationTitle);

                    // Tapping the notification opens SFRWiFiMain with the data path and boolean
                    // extra shown; request code 0 and flags 0 make successive notifications share
                    // one PendingIntent.
                    Intent intent = new Intent(
                            getApplicationContext(), SFRWiFiMain.class);
                    intent.setData(Uri.parse("/hub"));
                    intent.putExtra("BZS.SB", true);
                    PendingIntent contentIntent = PendingIntent
                            .getActivity(this, 0, intent, 0);

                    notificationBuilder.setContentIntent(contentIntent);
                    Notification notification = notificationBuilder.getNotification();

                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // A fixed notification id makes each new notification replace the previous one
                    // instead of adding another.
                    manager.notify(19618, notification);
                }
            }
        }
    }

}
