package com.welvelia.android.sfrwifi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welvelia.android.identity.Prefs;
import com.welvelia.android.navigation.Page;
import com.welvelia.android.sfrwifi.HubStarter;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.SFRWiFiMain;
import com.welvelia.android.sfrwifi.hub.MapView;
import com.welvelia.android.theme.actionbar.internal.widget.IcsSpinner;

import geowifi.GeoWiFiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The hotspot map as the app starts it: a camera move searches the GeoWiFi stand-in server and
 * draws the hotspots it returns; the map type choice is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class MapHotspotSearchTest {

    private SFRWiFiMain main;

    private MapScreen map;

    @Before
    public void openMap() throws Exception {
        // The server is started before the activity, so the first search already goes to it.
        System.setProperty("sfrwifi.geowifi.url", GeoWiFiServer.start(0));
        this.main = Robolectric.buildActivity(SFRWiFiMain.class).setup().get();
        // Up to 400 rounds of 25 ms, 10 s in all, for the map to take the INNER level.
        for (int i = 0; i < 400 && !(this.main.getScreenManager().getController(Page.PageLevel.INNER) instanceof MapScreen); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // This cast fails if another page took the INNER level.
        this.map = (MapScreen) this.main.getScreenManager().getController(Page.PageLevel.INNER);
    }

    @After
    public void stopServer() {
        GeoWiFiServer.stop();
        // Clears the property so that no later test reads the address of a stopped server.
        System.clearProperty("sfrwifi.geowifi.url");
    }

    /** Moves the camera as a pan would, then waits for the markers. */
    private void moveCamera(final double lat, final double lng, final int count) throws InterruptedException {
        // A null callback is enough, because the search follows the camera change itself.
        this.map.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(lat, lng)).build()), null);
        waitForMarkers(count);
    }

    /** Runs the main looper until the map holds count markers, or 2 s passed. */
    private void waitForMarkers(final int count) throws InterruptedException {
        // The first idle counts markers that are already there. The loop runs 100 x 20 ms = 2 s
        // and returns silently on timeout, leaving the caller's assertions to fail.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && this.map.hotspotMarkers.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private List<Integer> icons() {
        final List<Integer> icons = new ArrayList<Integer>();
        for (Marker marker : this.map.hotspotMarkers) {
            // A marker with no icon counts as 0; otherwise its resource id is listed.
            final Object icon = ReflectionHelpers.getField(marker, "icon");
            icons.add(icon == null ? 0 : (Integer) ReflectionHelpers.getField(icon, "resourceId"));
        }
        return icons;
    }

    @Test
    public void cameraMoveAddsAMarkerPerHotspotInRangeWithItsTypeIcon() throws Exception {
        // stubs/geowifi/hotspots.txt: five hotspots within 1500 m of this point (400, 1000, 32,
        // 100, 1032 nearest first), a sixth 2 km away.
        moveCamera(48.8566, 2.3522, 5);
        final int box = R.drawable.sfrwifi_ic_sfrwifi_neufbox;
        final int gare = R.drawable.sfrwifi_ic_sfrwifi_gare;
        // The icons must come out in the server's order, nearest first.
        assertEquals(Arrays.asList(box, box, gare, box, gare), icons());
        // The nearest hotspot sits on the searched point itself.
        assertEquals(48.8566, this.map.hotspotMarkers.get(0).getPosition().latitude, 1e-6);
        assertEquals(2.3522, this.map.hotspotMarkers.get(0).getPosition().longitude, 1e-6);
    }

    @Test
    public void anUnknownTypeIsLeftOutAndTheOthersAreAdded() throws Exception {
        // Three hotspots around this point: types 100, 400 and 7, unknown to the app.
        moveCamera(45.764, 4.8357, 2);
        // The type 7 point is dropped without stopping the others, and the two kept stay in order.
        assertEquals(2, this.map.hotspotMarkers.size());
        assertEquals(45.764, this.map.hotspotMarkers.get(0).getPosition().latitude, 1e-6);
        assertEquals(45.7632, this.map.hotspotMarkers.get(1).getPosition().latitude, 1e-6);
    }

    @Test
    public void aKoReplyAddsNoMarker() throws Exception {
        // The latch proves the request reached this server, so an empty map is not just a missed
        // request.
        final CountDownLatch served = new CountDownLatch(1);
        // Loopback address with a free port.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(final HttpExchange exchange) throws java.io.IOException {
                // A KO status with a valid point: the point must not be drawn.
                final byte[] body = "{\"status\":\"KO,3\",\"Point\":[{\"icn\":\"a.png\",\"coord\":\"2.35,48.85\",\"type\":400}]}"
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                final OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
                served.countDown();
            }
        });
        server.start();
        try {
            // Set after the activity has started; the test relies on the address being read again
            // at each search.
            System.setProperty("sfrwifi.geowifi.url", "http://127.0.0.1:" + server.getAddress().getPort());
            // With count 0, waitForMarkers only idles once, and the loop below gives the reply 25
            // x 20 ms = 500 ms.
            moveCamera(48.85, 2.35, 0);
            assertTrue(served.await(2, TimeUnit.SECONDS));
            for (int i = 0; i < 25; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(0, this.map.hotspotMarkers.size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void centringOnTheUserAsksConsentThenShowsTheHotspotsAroundTheLastLocation() throws Exception {
        // "location" is the name of Context.LOCATION_SERVICE.
        final ShadowLocationManager locations = shadowOf((LocationManager) this.main.getSystemService("location"));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        // The fix carries the current time.
        here.setTime(System.currentTimeMillis());
        locations.simulateLocation(here);

        this.map.currentView.getView().findViewById(R.id.map_toolbar_center_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        final View activate = HubStarter.findText(consent.getWindow().getDecorView(), this.main.getString(R.string.alert_button_activate));
        // The checkbox, laid over the whole dialog, must sit below the buttons, not in the header.
        final int[] button = new int[2];
        final int[] checkBox = new int[2];
        activate.getLocationInWindow(button);
        consent.findViewById(R.id.checkbox_location_auto).getLocationInWindow(checkBox);
        // The top of the checkbox must be at or below the bottom of the button.
        assertTrue(checkBox[1] >= button[1] + activate.getHeight());
        activate.performClick();
        // The last location is the point of the first test, so the same five hotspots are
        // expected.
        waitForMarkers(5);
        assertEquals(5, this.map.hotspotMarkers.size());
        // A fix on the map stops the 20 s location timeout.
        locations.simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMapTypeChoiceIsStoredAndReadBack() {
        // The user picks "Satellite" in the map type spinner.
        ((IcsSpinner) this.map.currentView.getView().findViewById(R.id.map_mode_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // 1 is only the default when the preference is unset.
        assertEquals(2, Prefs.getInt(this.main, "sfrwifi.map_type", 1));
        // A new MapView in another activity must read the stored value back as position 1.
        final MapView again = new MapView(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        assertEquals(1, ((IcsSpinner) again.getView().findViewById(R.id.map_mode_spinner)).getSelectedItemPosition());
    }
}
