package com.welvelia.android.sfrwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welvelia.android.sfrwifi.service.SFRWiFiService;
import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiAuthentifyingState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HubConsoleTest {

    private ServiceController<SFRWiFiService> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private static String text(SFRWiFiMain main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void consoleFollowsTheServiceFromHotspotToInternet() throws Exception {
        SFRWiFiApplication app = (SFRWiFiApplication) RuntimeEnvironment.getApplication();
        // Clears service state left over from earlier tests.
        HubStarter.resetService();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        // One open ([ESS]) network "SFR WiFi" at -50 dBm on 2412 MHz.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("SFR WiFi", "00:11:22:33:44:0a", "[ESS]", -50, 2412)));
        // With stored credentials, the service can log in once it is associated.
        app.setAdslLogin("0123456789");
        app.setAdslPassword("secret");

        SFRWiFiMain main = HubStarter.startToHub(null).get();

        // The hub starts the service when it shows
        Intent start = null;
        // Keeps the last START intent the hub sent.
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if ("com.welvelia.android.sfrwifi.intent.action.START".equals(i.getAction())) {
                start = i;
            }
        }
        assertNotNull(start);
        // Builds the real service from that intent and delivers it with flags 0 and start id 1.
        controller = Robolectric.buildService(SFRWiFiService.class, start).create().startCommand(0, 1);
        // Lets the service's first status reach the console.
        HubStarter.idle(0);
        assertEquals(main.getString(R.string.scanwifi_hotspot_in_range), text(main, R.id.wificonsole_statustext));
        // While the service is running, the scan button reads cancel.
        assertEquals(main.getString(R.string.scanwifi_button_cancel), text(main, R.id.wifiscan_button_id));

        // Associated with the hotspot: the login runs
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The same SSID and BSSID as the scan result, so the connection matches that hotspot.
        shadowOf(info).setSSID("SFR WiFi");
        shadowOf(info).setBSSID("00:11:22:33:44:0a");
        shadowOf(info).setInetAddress(InetAddress.getByName("10.0.0.2"));
        shadowOf(wifiManager).setConnectionInfo(info);
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        connected.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        app.sendBroadcast(connected);
        // Up to the broadcast only: the login's answer comes after it
        for (int i = 0; i < 20 && !(SFRWiFiService.getCurrentState() instanceof SFRWiFiAuthentifyingState); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(main.getString(R.string.scanwifi_connecting), text(main, R.id.wificonsole_statustext));

        // What the service does when the login succeeds (code 7)
        WifiStateMachine.stateSFRWiFiAuthentifying.onAuthentified(controller.get());
        assertEquals(main.getString(R.string.scanwifi_internet_checked), text(main, R.id.wificonsole_statustext));
        // The level line shows the SSID, and at -50 dBm the level is wifi_level_5.
        assertEquals(main.getString(R.string.console_scanwifi_level_information, "SFR WiFi",
                main.getString(R.string.wifi_level_5)), text(main, R.id.wificonsole_leveltext));
        assertEquals(View.VISIBLE, main.findViewById(R.id.wificonsole).getVisibility());
        // Once internet is checked, the console is visible and the scan button is gone.
        assertEquals(View.GONE, main.findViewById(R.id.wifiscan_button_id).getVisibility());
    }
}
