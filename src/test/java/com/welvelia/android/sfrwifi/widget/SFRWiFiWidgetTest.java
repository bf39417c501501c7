package com.welvelia.android.sfrwifi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.welvelia.android.appmanager.util.AppManagerPreferences;
import com.welvelia.android.sfrwifi.HubStarter;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.SFRWiFiMain;
import com.welvelia.android.sfrwifi.service.SFRWiFiService;
import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.sfrwifi.service.state.State;
import com.welvelia.android.sfrwifi.service.state.NotStartedState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiInRangeState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Replaces the AppWidgetManager shadow for the whole class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SFRWiFiWidgetTest.ShadowWidgetHost.class)
public class SFRWiFiWidgetTest {

    /** A home screen that shows what the provider sends to its ComponentName. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards to the id-based update, which the shadow records per widget id for
            // getViewFor.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private ServiceController<SFRWiFiService> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        // currentState is static, so it is reset here, also after tests that set it by reflection.
        ReflectionHelpers.setStaticField(SFRWiFiService.class, "currentState", WifiStateMachine.stateNotStarted);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int iconOf(ImageView icon) {
        // The ImageView holds a BitmapDrawable, so the resource id is read from the bitmap it was
        // decoded from.
        return shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void iconShowsTheStateAndTogglesTheService() {
        Application app = RuntimeEnvironment.getApplication();
        HubStarter.resetService();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("SFR WiFi", "00:11:22:33:44:0a", "[ESS]", -50, 2412)));
        // Without saved credentials a tap opens the app instead, as
        // withoutCredentialsTheWidgetOpensTheApp shows.
        AppManagerPreferences.saveCredentials(app, "login", "password");
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Any id works as long as it is bound to the widget's ComponentName.
        int widgetId = 7;
        shadowOf(manager).bindAppWidgetId(widgetId, new ComponentName(app, SFRWiFiWidget.class));

        // Placed on the home screen: the service is not started
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app, SFRWiFiWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        idle();
        ImageView icon = (ImageView) shadowOf(manager).getViewFor(widgetId).findViewById(R.id.icon);
        assertEquals(R.drawable.sfrwifi_widget_wifi_deconnecte, iconOf(icon));

        // A tap on the icon starts the service
        icon.performClick();
        // The tap only records the started service, and the test runs it through a controller.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.welvelia.android.sfrwifi.intent.action.START", start.getAction());
        assertTrue(start.hasExtra("fromWidget"));
        controller = Robolectric.buildService(SFRWiFiService.class, start).create().startCommand(0, 1);
        idle();

        // A hotspot is in range: the widget and the notification show the association
        assertTrue(SFRWiFiService.getCurrentState() instanceof SFRWiFiInRangeState);
        icon = (ImageView) shadowOf(manager).getViewFor(widgetId).findViewById(R.id.icon);
        assertEquals(R.drawable.sfrwifi_widget_wifi_connection_1, iconOf(icon));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification exists while associating; after STOP the notification count must be 0.
        assertNotNull(shadowOf(notifications).getNotification(19618));

        // Tapped again, it stops the service
        icon.performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("com.welvelia.android.sfrwifi.intent.action.STOP", stop.getAction());
        // Second command to the same service instance, hence start id 2.
        controller.withIntent(stop).startCommand(0, 2);
        idle();
        assertTrue(SFRWiFiService.getCurrentState() instanceof NotStartedState);
        // Started with fromWidget, so stopping turns the WiFi off.
        assertFalse(wifiManager.isWifiEnabled());
        assertEquals(0, shadowOf(notifications).size());
        icon = (ImageView) shadowOf(manager).getViewFor(widgetId).findViewById(R.id.icon);
        assertEquals(R.drawable.sfrwifi_widget_wifi_deconnecte, iconOf(icon));
    }

    @Test
    public void withoutCredentialsTheWidgetOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Robolectric gives each test a fresh application, so no credentials are saved here.
        shadowOf(manager).bindAppWidgetId(3, new ComponentName(app, SFRWiFiWidget.class));

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app, SFRWiFiWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {3}));
        idle();

        shadowOf(manager).getViewFor(3).findViewById(R.id.widget).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.welvelia.android.sfrwifi.SFRWiFiMain", open.getComponent().getClassName());
        // Without credentials the tap must not start the service.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void inEveryStateTheWidgetBodyOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        AppManagerPreferences.saveCredentials(app, "login", "password");
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        shadowOf(manager).bindAppWidgetId(5, new ComponentName(app, SFRWiFiWidget.class));
        // Searching, then Wi-Fi off; the GC runs between each broadcast and its redraw
        for (State state : new State[] {WifiStateMachine.stateSFRWiFiInRange, WifiStateMachine.stateWiFiDisabled}) {
            ReflectionHelpers.setStaticField(SFRWiFiService.class, "currentState", state);
            // Only a weak reference is kept, and the GC runs until the receiver is gone. The
            // redraw posted for idle() must not depend on the receiver object staying alive.
            WeakReference<SFRWiFiWidget> receiver = new WeakReference<>(new SFRWiFiWidget());
            receiver.get().onReceive(app, new Intent("com.welvelia.android.sfrwifi.intent.action.STATE_CHANGE"));
            for (int i = 0; i < 3 && receiver.get() != null; i++) {
                System.gc();
            }
            idle();
            // This clickable area differs from R.id.widget in the previous test, and both open
            // SFRWiFiMain.
            shadowOf(manager).getViewFor(5).findViewById(R.id.widget_clickable_area).performClick();
            // getNextStartedActivity consumes the intent, so each pass checks only its own click.
            assertEquals(SFRWiFiMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
