package com.welvelia.android.sfrwifi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.welvelia.android.sfrwifi.HubStarter;
import com.welvelia.android.sfrwifi.SFRWiFiApplication;
import com.welvelia.android.sfrwifi.service.state.State;
import com.welvelia.android.sfrwifi.service.state.NotStartedState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiOutCoverageState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiAuthentFailedState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiConnectedState;
import com.welvelia.android.sfrwifi.service.state.StartState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiAuthentifyingState;
import com.welvelia.android.sfrwifi.service.state.AirplaneModeEnabledState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiAlreadyAuthentifiedState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiFailedTryWithAnotherHotspotState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiInRangeState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs SFRWiFiService in Robolectric with shadowed WiFi, alarms and broadcasts. Every state it
 * enters is recorded in order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SFRWiFiApplication.class)
public class SFRWiFiServiceTest {

    private static final String HOTSPOT = "SFR WiFi";
    private static final String BSSID_A = "00:11:22:33:44:0a";
    private static final String BSSID_B = "00:11:22:33:44:0b";

    private SFRWiFiApplication app;
    private WifiManager wifiManager;
    private ShadowWifiManager wifi;
    private ServiceController<SFRWiFiService> controller;
    /**
     * States in the order entered; some tests compare positions in this list, not just membership.
     */
    private final List<State> states = new ArrayList<State>();
    private boolean stoppedSeen;

    private final ServiceListener recorder = new ServiceListener() {
        @Override
        public void onStopped() {
            stoppedSeen = true;
        }

        @Override
        public void onStateChanged(State state) {
            states.add(state);
        }

        @Override
        public void onStatusChanged(int status) {
        }
    };

    @Before
    public void setUp() {
        HubStarter.resetService();
        app = (SFRWiFiApplication) RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi = shadowOf(wifiManager);
        wifiManager.setWifiEnabled(true);
        // Non-empty credentials so a login can start; missingCredentialsEndInAuthenticationFailure
        // empties the login.
        app.setAdslLogin("0123456789");
        app.setAdslPassword("secret");
        // The listener list is static and outlives the service, so tearDown must remove this
        // listener or later tests would record into it.
        SFRWiFiService.addListener(recorder);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        SFRWiFiService.removeListener(recorder);
    }

    private void scan(ScanResult... results) {
        wifi.setScanResults(Arrays.asList(results));
    }

    private static ScanResult hotspot(String ssid, String bssid, int level) {
        // "[ESS]" with no WPA or WEP flag is an open network. 2412 MHz is 2.4 GHz channel 1, and
        // the level is in dBm.
        return ShadowScanResult.newInstance(ssid, bssid, "[ESS]", level, 2412);
    }

    private static Intent action(String name, boolean fromWidget) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SFRWiFiService.class);
        intent.setAction("com.welvelia.android.sfrwifi.intent.action." + name);
        if (fromWidget) {
            // Only the key's presence counts. A service started this way turns the WiFi off when
            // it is stopped.
            intent.putExtra("fromWidget", "");
        }
        return intent;
    }

    private void command(String name, boolean fromWidget) {
        // The first command creates the service. Later ones reach the same instance, as further
        // starts of a running service do.
        if (controller == null) {
            controller = Robolectric.buildService(SFRWiFiService.class, action(name, fromWidget)).create();
        } else {
            controller.withIntent(action(name, fromWidget));
        }
        controller.startCommand(0, 1);
        idle();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /** Runs what is posted to the main looper; each scan asks for another one, so in rounds. */
    private static void idle() {
        // Scanning keeps refilling the queue, so the loop stops after 40 tasks instead of waiting
        // for the looper to go idle.
        for (int i = 0; i < 40 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** The platform reports the association with the hotspot and an IP address. */
    private void connectTo(String bssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(HOTSPOT);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("10.0.0.2"));
        wifi.setConnectionInfo(info);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Arguments are: detailed state, network type WiFi, subtype 0, available, and state
        // CONNECTED.
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        broadcast(intent);
    }

    private WifiConfiguration hotspotConfig() {
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            // WifiConfiguration.SSID holds the name wrapped in double quotes.
            if (("\"" + HOTSPOT + "\"").equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String name) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms are told apart by the action of their PendingIntent. The first match is
            // returned, or null if none matches.
            if (("com.welvelia.android.sfrwifi.intent.action." + name).equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private boolean restartAlarmScheduled() {
        return alarm("RESTART_WIFI") != null;
    }

    @Test
    public void startWithHotspotInRangeAssociatesThenChecksInternet() throws Exception {
        // The other network is stronger at -40 dBm, but only the hotspot's SSID can be chosen.
        scan(hotspot("AutreWiFi-1234", "00:aa:00:aa:00:aa", -40), hotspot(HOTSPOT, BSSID_A, -55));

        command("START", false);

        // Scanning, then the hotspot is chosen and the association begins
        assertTrue(states.contains(WifiStateMachine.stateSFRWiFiOutCoverage));
        assertTrue(SFRWiFiService.getCurrentState() instanceof SFRWiFiInRangeState);
        WifiConfiguration config = hotspotConfig();
        assertEquals(BSSID_A, config.BSSID);
        // The pair's first element is the id of the network last enabled, which must be the
        // hotspot's configuration.
        assertEquals(config.networkId, (int) wifi.getLastEnabledNetwork().first);
        // The restart alarm acts as a watchdog while the association is pending.
        assertTrue(restartAlarmScheduled());

        connectTo(BSSID_A);

        // Connected to a hotspot: the login starts (connecting)
        assertTrue(states.contains(WifiStateMachine.stateSFRWiFiConnected));
        assertTrue(states.indexOf(WifiStateMachine.stateSFRWiFiAuthentifying)
                > states.indexOf(WifiStateMachine.stateSFRWiFiConnected));
        // Once connected, the watchdog alarm is cancelled.
        assertFalse(restartAlarmScheduled());
    }

    @Test
    public void noHotspotInRangeKeepsScanningAndDisablesOtherNetworks() {
        WifiConfiguration other = new WifiConfiguration();
        other.SSID = "\"AutreWiFi-1234\"";
        other.status = WifiConfiguration.Status.ENABLED;
        int otherId = wifiManager.addNetwork(other);
        WifiConfiguration known = new WifiConfiguration();
        known.SSID = "\"" + HOTSPOT + "\"";
        known.status = WifiConfiguration.Status.ENABLED;
        int knownId = wifiManager.addNetwork(known);
        // Both networks are enabled before START. The test then checks that START disables only
        // the foreign one.
        wifiManager.enableNetwork(otherId, false);
        wifiManager.enableNetwork(knownId, false);
        command("START", false);
        // A hotspot too weak to be chosen. Each scan asks for another one: idle() runs a few rounds
        scan(hotspot("AutreWiFi-1234", "00:aa:00:aa:00:aa", -40), hotspot(HOTSPOT, BSSID_A, -85));
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        assertTrue(SFRWiFiService.getCurrentState() instanceof SFRWiFiOutCoverageState);
        assertEquals("SFRWiFiOutCoverageState", SFRWiFiService.getStateName());
        assertFalse(states.contains(WifiStateMachine.stateSFRWiFiInRange));
        assertFalse(wifi.isNetworkEnabled(otherId));
        assertTrue(wifi.isNetworkEnabled(knownId));
    }

    @Test
    public void loginFailureBlacklistsTheHotspotAndTriesAnother() throws Exception {
        // BSSID_A is stronger, at -50 against -60, so it is chosen first.
        scan(hotspot(HOTSPOT, BSSID_A, -50), hotspot(HOTSPOT, BSSID_B, -60));
        command("START", false);
        assertEquals(BSSID_A, hotspotConfig().BSSID);
        connectTo(BSSID_A);

        // What the InternetChecker reports when the gateway cannot be reached
        new SFRWiFiService.ServiceHandler(controller.get()).sendCode3("io_exception");
        idle();

        assertTrue(SFRWiFiService.getCurrentState() instanceof SFRWiFiFailedTryWithAnotherHotspotState);
        // The stronger hotspot is left out: the association goes to the other one
        assertEquals(BSSID_B, hotspotConfig().BSSID);
        assertEquals(hotspotConfig().networkId, (int) wifi.getLastEnabledNetwork().first);
    }

    @Test
    public void loginSuccessChecksTheInternetAgainOnTheAlarm() {
        scan(hotspot(HOTSPOT, BSSID_A, -50));
        command("START", false);
        // Associated, the login under way
        SFRWiFiService.getCurrentState().onSFRWiFiConnected(controller.get());
        SFRWiFiService.getCurrentState().onAuthentifying(controller.get());

        // What the InternetChecker reports when the login succeeds
        new SFRWiFiService.ServiceHandler(controller.get()).sendCode7();
        idle();
        assertTrue(SFRWiFiService.getCurrentState() instanceof SFRWiFiAlreadyAuthentifiedState);
        // After a success the checker is cleared, so the non-null checker below can only come from
        // the alarm.
        assertNull(ReflectionHelpers.getField(controller.get(), "internetChecker"));

        // 500 s later the alarm runs the check again
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(alarm("CHECK_INTERNET"));
        idle();
        assertNotNull(ReflectionHelpers.getField(controller.get(), "internetChecker"));
    }

    @Test
    public void missingCredentialsEndInAuthenticationFailure() throws Exception {
        app.setAdslLogin("");
        scan(hotspot(HOTSPOT, BSSID_A, -50), hotspot(HOTSPOT, BSSID_B, -60));
        command("START", false);
        connectTo(BSSID_A);
        // Gives work running off the main looper time to post back before idle() runs it.
        Thread.sleep(200);
        idle();

        // No login is attempted: nothing moves the service on to the other hotspot
        assertTrue(SFRWiFiService.getCurrentState() instanceof SFRWiFiAuthentFailedState);
        // The failure reason is reported on the Connected state's status, not on the failed state.
        assertEquals("ERROR_NO_ADSL_CREDENTIALS", WifiStateMachine.stateSFRWiFiConnected.getStatus().message);
        assertEquals(BSSID_A, hotspotConfig().BSSID);
    }

    @Test
    public void pauseKeepsTheServiceAndStopEndsIt() {
        scan(hotspot(HOTSPOT, BSSID_A, -50));
        // Started from the widget, so the STOP below also turns the WiFi off.
        command("START", true);
        assertTrue(SFRWiFiService.getCurrentState() instanceof SFRWiFiInRangeState);

        command("PAUSE", false);
        assertTrue(SFRWiFiService.getCurrentState() instanceof NotStartedState);
        assertFalse(restartAlarmScheduled());
        // PAUSE leaves the service running and the WiFi on; only STOP calls stopSelf.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(wifiManager.isWifiEnabled());
        // No longer listening to the WiFi
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertTrue(SFRWiFiService.getCurrentState() instanceof NotStartedState);

        command("START", true);
        assertTrue(SFRWiFiService.getCurrentState() instanceof SFRWiFiInRangeState);
        command("STOP", true);
        assertTrue(SFRWiFiService.getCurrentState() instanceof NotStartedState);
        assertTrue(stoppedSeen);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Started from the widget: the WiFi is turned off again
        assertFalse(wifiManager.isWifiEnabled());
    }

    @Test
    public void airplaneModeOnStopsTheService() {
        scan(hotspot(HOTSPOT, BSSID_A, -50));
        command("START", false);

        ShadowSettings.setAirplaneMode(true);
        broadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));

        // AirplaneModeEnabled comes just before the last recorded state, which must be NotStarted.
        assertTrue(states.get(states.size() - 2) instanceof AirplaneModeEnabledState);
        assertTrue(SFRWiFiService.getCurrentState() instanceof NotStartedState);
        assertTrue(stoppedSeen);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void watchdogAlarmRestartsTheWifi() {
        command("START", false);
        assertTrue(restartAlarmScheduled());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // No scan results are set, so the restart alarm is the only one scheduled.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        idle();
        assertTrue(SFRWiFiService.getCurrentState() instanceof StartState);
        // A restart first turns the WiFi off and goes back to StartState.
        assertFalse(wifiManager.isWifiEnabled());

        // WiFi off: the service turns it on again, then scans once it is on
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertTrue(wifiManager.isWifiEnabled());
        // The WiFi is on now, so the service scans. No scan results are set, which gives out of
        // coverage.
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertTrue(SFRWiFiService.getCurrentState() instanceof SFRWiFiOutCoverageState);
    }
}
