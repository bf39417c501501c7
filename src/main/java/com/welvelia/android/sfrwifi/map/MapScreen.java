/*
 * Shows a map page that centers the camera on the device's position and plots nearby hotspot
 * markers fetched over HTTP. createViewFor builds the view once, wires the map listeners and a
 * Play services location client, and connects that client. Zone changes, resume and the center
 * button then go through manageLocation, which either shows a dialog (providers off, or location
 * not yet allowed) or starts a timeout timer and animates the camera to the last known fix. Each
 * camera move sends a tagged Volley request whose JSON response is parsed into capped markers,
 * while onPause, release, reset and leaving the map zone cancel the shared timer and tagged
 * requests.
 */
package com.welvelia.android.sfrwifi.map;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welvelia.android.navigation.ActivityHost;
import com.welvelia.android.navigation.Page;
import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.navigation.pages.base.BasePage;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.SFRWiFiApplication;
import com.welvelia.android.sfrwifi.SFRWiFiMain;
import com.welvelia.android.sfrwifi.hub.MapView;
import com.welvelia.android.sfrwifi.map.marker.MarkerInfo;
import com.welvelia.android.sfrwifi.modules.ServiceStateLogger;
import com.welvelia.android.sfrwifi.parser.HotspotParser;
import com.welvelia.android.sfrwifi.status.SFRWiFiErrorCode;
import com.welvelia.android.sfrwifi.util.MarkerKinds.SizeLimit;
import com.welvelia.android.sfrwifi.util.MarkerKinds.HotspotType;
import com.welvelia.android.sfrwifi.util.MarkerKinds.MaxItems;
import com.welvelia.android.sfrwifi.util.MarkerKinds.RangeMeters;
import com.welvelia.android.sfrwifi.util.MarkerKinds.ResponseFormat;
import com.welvelia.android.theme.actionbar.internal.widget.IcsAdapterView;
import com.welvelia.android.theme.util.DisplayZoneManager;
import com.welvelia.android.theme.util.LayoutUtils;
import com.welvelia.android.theme.widget.SFRInfoDialog;
import com.welvelia.android.theme.widget.SFRTextView;
import com.welvelia.android.theme.widget.SFRToast;
import com.welvelia.android.util2.Constants;
import com.welvelia.android.identity.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The page is its own listener for several things: view clicks (center and store buttons), Play
 * services connection callbacks for the location client, the map mode selector, and display zone
 * changes.
 */
public final class MapScreen extends BasePage implements View.OnClickListener, GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, Page, IcsAdapterView.OnItemSelectedListener, DisplayZoneManager.DisplayZoneListener {
    /**
     * Milliseconds the timer in startLocationTimer waits for a fix before showing the failure
     * dialog. Being static, it is shared by every instance; the static block sets it to 20000,
     * that is 20 seconds.
     */
    static int locationTimeoutMs;
    /**
     * Static flag meaning the user has allowed location use. createViewFor reloads it from the
     * stored preference, and the activate button sets it true even when the remember checkbox is
     * unchecked, so in that case it holds only until the next reload.
     */
    protected static boolean locationEnabled;
    /**
     * Set true only when a camera animation is cancelled, and false when one finishes, on marker
     * click and on timer start. While it is true, the first fix in onMyLocationChange does not
     * move the camera.
     */
    boolean cameraAnimating;
    GoogleMap googleMap;
    final String googlePlayPackage;
    /**
     * Markers on the map in insertion order, oldest first; the response handler trims the list
     * from index 0.
     */
    protected List<Marker> hotspotMarkers;
    protected boolean followLocation;
    /**
     * First fix used to center the camera. onMyLocationChange only centers while this is null, so
     * later fixes leave the camera alone. manageLocation and the activate button overwrite it with
     * the client's last location, which can be null.
     */
    protected Location lastLocation;
    /**
     * Created once, in createViewFor, after the map is obtained. It is connected at the end of
     * createViewFor and disconnected in reset.
     */
    protected LocationClient locationClient;
    SFRInfoDialog autoLocationDialog;
    SFRInfoDialog locationFailureDialog;
    SFRInfoDialog locationDisabledDialog;
    /**
     * A new Timer is built on each startLocationTimer call. cancelLocationTimer cancels it but
     * keeps the reference.
     */
    protected Timer locationTimer;
    /**
     * Supplies a random bearing between 0 and 360 degrees for each camera animation.
     */
    final Random random;
    /**
     * Mirrors the client's connection state through onConnected and onDisconnected, and gates
     * reading the last location in manageLocation.
     */
    private boolean locationConnected;
    /**
     * Null until createViewFor runs. Until then addVolleyRequest tags a request but never queues
     * it.
     */
    private RequestQueue volleyRequestQueue;

    static {
        MapScreen.locationTimeoutMs = 20000;
        MapScreen.locationEnabled = false;
    }

    public MapScreen(final ActivityHost activityHost) {
        super(activityHost);
        this.googlePlayPackage = "com.google.android.gms";
        this.hotspotMarkers = new ArrayList<Marker>();
        this.followLocation = true;
        this.lastLocation = null;
        this.locationClient = null;
        this.autoLocationDialog = null;
        this.locationFailureDialog = null;
        this.locationDisabledDialog = null;
        this.locationTimer = null;
        this.random = new Random();
        this.locationConnected = false;
        this.volleyRequestQueue = null;
        if (Constants.ZERO >= 4) {
            final String message = "new " + this.getClass().getSimpleName();
        }
    }

    /**
     * Built lazily, once. The message is picked from whether the network provider is enabled at
     * build time. reset does not clear this dialog, so later provider changes do not change its
     * text.
     */
    private void buildLocationFailureDialog() {
        if (this.locationFailureDialog == null) {
            this.locationFailureDialog = new SFRInfoDialog(this.activity);
            this.locationFailureDialog.setCancelable(false);
            this.locationFailureDialog.setTitle(R.string.alert_title_generic);
            final LocationManager locationManager = (LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
            boolean networkEnabled = false;
            // isProviderEnabled may throw. The exception leaves networkEnabled false, so the
            // GPS-only text is used.
            try {
                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
            if (networkEnabled) {
                final ScrollView scrollView = new ScrollView(this.activity);
                final SFRTextView sfrTextView = new SFRTextView(this.activity);
                sfrTextView.setBackgroundColor(Color.WHITE);
                sfrTextView.setTextSize(14.0f);
                sfrTextView.setPadding(15, 5, 10, 5);
                sfrTextView.setText(R.string.alert_location_failure_description);
                scrollView.addView(sfrTextView);
                this.locationFailureDialog.setContent(scrollView);
            } else {
                final ScrollView scrollView = new ScrollView(this.activity);
                final SFRTextView sfrTextView = new SFRTextView(this.activity);
                sfrTextView.setBackgroundColor(Color.WHITE);
                sfrTextView.setTextSize(14.0f);
                sfrTextView.setPadding(15, 5, 10, 5);
                sfrTextView.setText(R.string.alert_location_failure_description_gps_only);
                scrollView.addView(sfrTextView);
                this.locationFailureDialog.setContent(scrollView);
            }
            // The dialog is not cancelable, so this OK button is the only way to close it.
            this.locationFailureDialog.setNegativeButton(R.string.alert_button_ok, new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    MapScreen.this.locationFailureDialog.dismiss();
                }
            });
        }
    }

    /**
     * Shown when both the GPS and network providers are off. The positive slot carries the decline
     * label and the negative slot carries the accept label.
     */
    private void buildLocationDisabledDialog() {
        if (this.locationDisabledDialog == null) {
            this.locationDisabledDialog = new SFRInfoDialog(this.activity);
            this.locationDisabledDialog.setCancelable(false);
            this.locationDisabledDialog.setTitle(R.string.alert_title_generic);
            this.locationDisabledDialog.setMessageResId(R.string.alert_location_disabled_description);
            this.locationDisabledDialog.setPositiveButton(R.string.alert_button_decline, new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    // Declining logs the choice and shows the screen behind the map instead of
                    // opening settings.
                    ServiceStateLogger.logEvent(MapScreen.this.app, "clic_on_location_disabled_deny_key_action", "");
                    MapScreen.this.locationDisabledDialog.dismiss();
                    ((SFRWiFiMain) MapScreen.this.activity).showBehindScreen();
                }
            });
            this.locationDisabledDialog.setNegativeButton(R.string.alert_button_accept, new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    ServiceStateLogger.logEvent(MapScreen.this.app, "clic_on_location_disabled_accept_key_action", "");
                    MapScreen.this.locationDisabledDialog.dismiss();
                    // Opens the system location source settings. When this page's onResume runs
                    // later with the map path current, manageLocation checks the providers again.
                    final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    MapScreen.this.activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Does nothing when no timer exists. A cancelled Timer cannot be scheduled again, which is why
     * startLocationTimer always builds a new one.
     */
    final void cancelLocationTimer() {
        if (this.locationTimer != null) {
            this.locationTimer.cancel();
        }
    }

    /**
     * Asks for consent before location is used. Cancel turns off the my-location layer and stops
     * any camera animation. Activate records consent, reads the client's last fix, starts the
     * timeout and centers on that fix.
     */
    private void buildAutoLocationDialog() {
        if (this.autoLocationDialog == null) {
            this.autoLocationDialog = new SFRInfoDialog(this.activity);
            this.autoLocationDialog.setCancelable(false);
            this.autoLocationDialog.setMessageResId(R.string.alert_auto_location_warning_description);
            this.autoLocationDialog.setPositiveButton(R.string.alert_button_cancel, new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    ServiceStateLogger.logEvent(MapScreen.this.app, "clic_on_location_deny_key_action", "");
                    if (MapScreen.this.googleMap != null) {
                        MapScreen.this.googleMap.setMyLocationEnabled(false);
                        MapScreen.this.googleMap.stopAnimation();
                    }
                    MapScreen.this.autoLocationDialog.dismiss();
                    // Nulling the field makes the next manageLocation build a fresh dialog with
                    // the checkbox unchecked. The activate path keeps the cached dialog, but once
                    // locationEnabled is true manageLocation no longer shows it.
                    MapScreen.this.autoLocationDialog = null;
                }
            });
            final View checkBoxLayout = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.sfrwifi_map_layout_alert_location_checkbox, null);
            // The checkbox is captured by the activate listener and read only at click time.
            final CheckBox checkBox = (CheckBox) checkBoxLayout.findViewById(R.id.checkbox_location_auto);
            checkBox.setChecked(false);
            this.autoLocationDialog.addContentView(checkBoxLayout, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            this.autoLocationDialog.setNegativeButton(R.string.alert_button_activate, new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    ServiceStateLogger.logEvent(MapScreen.this.app, "clic_on_location_accept_key_action", "");
                    // When the box is unchecked, consent lives only in the static flag.
                    // createViewFor reloads the flag from preferences with a default of false, so
                    // a later view build asks again.
                    if (checkBox.isChecked()) {
                        Prefs.putBoolean(MapScreen.this.app, "sfrwifi.enable_location", true);
                    }
                    MapScreen.locationEnabled = true;
                    // With no client, pressing activate only sets the flag and dismisses the
                    // dialog: no toast, no timer, no camera move.
                    if (MapScreen.this.locationClient != null) {
                        // This may be null when no fix is cached. The camera then stays put, and
                        // the timer started below waits for onMyLocationChange.
                        MapScreen.this.lastLocation = MapScreen.this.locationClient.getLastLocation();
                        if (MapScreen.this.lastLocation != null) {
                            if (Constants.ZERO >= 5) {
                                final String message = "New mLocation " + MapScreen.this.lastLocation.getLatitude() + " "
                                        + MapScreen.this.lastLocation.getLongitude();
                            }
                        }
                        final SFRToast sfrToast = new SFRToast(MapScreen.this.activity);
                        sfrToast.setText(R.string.location_pending);
                        sfrToast.show();
                        // Starting the timer also enables the my-location layer, and that layer is
                        // what drives onMyLocationChange.
                        MapScreen.this.startLocationTimer();
                        if (MapScreen.this.lastLocation != null) {
                            // Zoom 18, tilt 45 degrees, random bearing. For example, nextFloat
                            // returning 0.25 gives a bearing of 90 degrees.
                            final CameraPosition position = new CameraPosition.Builder()
                                    .bearing(MapScreen.this.random.nextFloat() * 360.0f).zoom(18.0f).tilt(45.0f)
                                    .target(new LatLng(MapScreen.this.lastLocation.getLatitude(),
                                            MapScreen.this.lastLocation.getLongitude())).build();
                            if (MapScreen.this.googleMap != null) {
                                MapScreen.this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position),
                                        new GoogleMap.CancelableCallback() {
                                    @Override
                                    public final void onFinish() {
                                        MapScreen.this.cameraAnimating = false;
                                    }

                                    @Override
                                    public final void onCancel() {
                                        // A cancelled animation (for example one interrupted by
                                        // another camera move) blocks auto-centering on the first
                                        // fix until a marker click or a timer start clears the
                                        // flag.
                                        MapScreen.this.cameraAnimating = true;
                                    }
                                });
                            }
                        }
                    }
                    MapScreen.this.autoLocationDialog.dismiss();
                }
            });
        }
    }

    /**
     * Posted to the UI thread because it shows dialogs and touches the map. It does nothing when
     * Play services is not ready, and any exception inside is swallowed.
     */
    private void manageLocation() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    if (SFRWiFiMain.isGooglePlayServicesReady()) {
                        // Boxed flags default to false, so a provider whose check throws counts as
                        // disabled.
                        Boolean gpsEnabled = false;
                        Boolean networkEnabled = false;
                        final LocationManager locationManager = (LocationManager) MapScreen.this.activity.getSystemService(Context.LOCATION_SERVICE);
                        try {
                            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        } catch (Exception ex) {
                        }
                        try {
                            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        } catch (Exception ex) {
                        }
                        // For example, GPS off with network on skips the disabled dialog and goes
                        // on to the consent check.
                        if (!gpsEnabled && !networkEnabled) {
                            MapScreen.this.buildLocationDisabledDialog();
                            MapScreen.this.locationDisabledDialog.show();
                        } else if (!MapScreen.locationEnabled) {
                            MapScreen.this.buildAutoLocationDialog();
                            MapScreen.this.autoLocationDialog.show();
                        } else {
                            // The timer starts even when locationClient is null, so the failure
                            // dialog still appears after the timeout unless the map layer reports
                            // a fix.
                            MapScreen.this.startLocationTimer();
                            if (MapScreen.this.locationClient != null) {
                                final SFRToast sfrToast = new SFRToast(MapScreen.this.activity);
                                sfrToast.setText(R.string.location_pending);
                                sfrToast.show();
                                // The client's last location is only read after the connection
                                // callback onConnected() has set locationConnected; before that only the toast
                                // shows.
                                if (MapScreen.this.locationConnected) {
                                    MapScreen.this.lastLocation = MapScreen.this.locationClient.getLastLocation();
                                    if (MapScreen.this.lastLocation != null) {
                                        if (Constants.ZERO >= 5) {
                                            final String message = "New mLocation " + MapScreen.this.lastLocation.getLatitude()
                                                    + " " + MapScreen.this.lastLocation.getLongitude();
                                        }
                                    }
                                    // When connected but no fix is cached, only the timer and the
                                    // my-location layer remain to produce one.
                                    if (MapScreen.this.lastLocation != null) {
                                        final CameraPosition position = new CameraPosition.Builder()
                                                .bearing(MapScreen.this.random.nextFloat() * 360.0f).zoom(18.0f).tilt(45.0f)
                                                .target(new LatLng(MapScreen.this.lastLocation.getLatitude(),
                                                        MapScreen.this.lastLocation.getLongitude())).build();
                                        if (MapScreen.this.googleMap != null) {
                                            MapScreen.this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position),
                                                    new GoogleMap.CancelableCallback() {
                                                @Override
                                                public final void onFinish() {
                                                    MapScreen.this.cameraAnimating = false;
                                                }

                                                @Override
                                                public final void onCancel() {
                                                    MapScreen.this.cameraAnimating = true;
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    if (Constants.ZERO > 0) {
                        final String message = "manageLocation error=" + ex;
                    }
                }
            }
        });
    }

    /**
     * Cancels any previous timer first, so at most one timeout is pending. It also resets
     * cameraAnimating so the next first fix is allowed to center the camera.
     */
    private void startLocationTimer() {
        this.cancelLocationTimer();
        if (this.googleMap != null) {
            this.googleMap.setMyLocationEnabled(true);
        }
        this.cameraAnimating = false;
        this.locationTimer = new Timer();
        // Warns the user when no location fix has arrived before the timeout
        this.locationTimer.schedule(new TimerTask() {
            @Override
            public final void run() {
                // TimerTask runs on the timer's own background thread, so the dialog work is moved
                // to the UI thread.
                MapScreen.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        MapScreen.this.buildLocationFailureDialog();
                        // The failure dialog is cached, so repeated timeouts show the same
                        // instance.
                        MapScreen.this.locationFailureDialog.show();
                    }
                });
            }
        }, MapScreen.locationTimeoutMs);
    }

    @Override
    public final void onConnected() {
        this.locationConnected = true;
    }

    @Override
    public final void onItemSelected(final View view, final int position, final long id) {
        if (Constants.ZERO >= 4) {
            final String message = "onItemSelected " + position + " " + id;
        }
        if (this.currentView != null) {
            if (position == 0) {
                if (this.googleMap != null) {
                    this.googleMap.setMapType(1);
                }
                Prefs.putInt(this.app, "sfrwifi.map_type", 1);
            } else {
                if (this.googleMap != null) {
                    this.googleMap.setMapType(2);
                }
                Prefs.putInt(this.app, "sfrwifi.map_type", 2);
            }
        }
    }

    /**
     * Every request gets the same tag, so one cancelAll in onPause, release, reset or a zone
     * change drops all pending hotspot fetches. Before the queue exists the request is not sent.
     */
    public final void addVolleyRequest(final Request request) {
        request.setTag("SFRWIFI_VOLLEY_REQUEST_TAG");
        if (this.volleyRequestQueue != null) {
            this.volleyRequestQueue.add(request);
        }
    }

    @Override
    public final void onConnectionFailed(final ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this.activity);
            } catch (IntentSender.SendIntentException ex) {
                if (Constants.ZERO >= 4) {
                    final String message = "Exception : " + ex.toString();
                }
            }
        } else if (Constants.ZERO >= 4) {
            final String message = "Error : should display an error dialog " + connectionResult.getErrorCode();
        }
    }

    @Override
    public final void onZoneChanged(final Page.PageLevel zone) {
        if (Constants.ZERO >= 4) {
            final String message = "onDisplayChange aZone " + zone;
        }
        if (zone == Page.PageLevel.INNER
                && "/map".equals(((SFRWiFiMain) this.activity).getScreenManager().getCurrentPath())) {
            if (this.currentView != null) {
                ServiceStateLogger.logView((SFRWiFiApplication) this.app, "sfrwifi_map_view", null);
                this.manageLocation();
            }
            this.activity.setTitle(R.string.sfrwifi_hub_layout_header_3_switch_1);
        } else if (zone == Page.PageLevel.HUB && LayoutUtils.isTablet(this.activity)
                && "/map".equals(((SFRWiFiMain) this.activity).getScreenManager().getCurrentPath())) {
            if (this.currentView != null) {
                ServiceStateLogger.logView((SFRWiFiApplication) this.app, "sfrwifi_map_view", null);
                this.manageLocation();
            }
            this.activity.setTitle(R.string.app_name);
        } else {
            // Any other zone stops the timeout so the failure dialog cannot pop up over another
            // page, and it also cancels pending fetches.
            this.cancelLocationTimer();
            if (this.volleyRequestQueue != null) {
                this.volleyRequestQueue.cancelAll("SFRWIFI_VOLLEY_REQUEST_TAG");
            }
        }
    }

    @Override
    public final void release(final String tag) {
        // Released: pending work is stopped, and location handling waits for the next zone
        // change.
        this.cancelLocationTimer();
        if (this.volleyRequestQueue != null) {
            this.volleyRequestQueue.cancelAll("SFRWIFI_VOLLEY_REQUEST_TAG");
        }
    }

    @Override
    public final ViewProvider createViewFor(final String tag) {
        if (Constants.ZERO >= 4) {
            final String message = "buildSFRScreen " + tag;
        }
        // A new queue is created on every call, and requests added afterwards go to it.
        this.volleyRequestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this.activity);
        MapView mapView = (MapView) this.currentView;
        MapScreen.locationEnabled = Prefs.getBoolean(this.activity, "sfrwifi.enable_location", false);
        if (mapView == null) {
            mapView = new MapView(this.activity);
            mapView.setMapModeListener(this);
            // Tags 1 and 3 are the values onClick switches on: 1 centers on the location, 3 opens
            // the store page.
            mapView.setCenterButtonListener(this, 1);
            mapView.setGooglePlayButtonListener(this, 3);
            this.currentView = mapView;
            // getMap can return null when the map is not ready. In that case no listeners or
            // client are set up, and the map is only fetched again after reset clears the view.
            if (this.googleMap == null) {
                this.googleMap = ((SupportMapFragment) ((FragmentActivity) this.activity).getSupportFragmentManager()
                        .findFragmentById(R.id.map_fragment)).getMap();
                if (this.googleMap != null) {
                    // Defaults to type 1 when no preference is stored.
                    final int mapType = Prefs.getInt(this.activity, "sfrwifi.map_type", 1);
                    this.googleMap.setMapType(mapType);
                    this.googleMap.getUiSettings().c();
                    this.googleMap.getUiSettings().a();
                    this.googleMap.getUiSettings().b();
                    this.googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                        @Override
                        public final void onMyLocationChange(final Location location) {
                            // Any fix cancels the timeout, so the failure dialog will not appear.
                            MapScreen.this.cancelLocationTimer();
                            if (MapScreen.this.currentView != null) {
                                if (Constants.ZERO >= 4) {
                                    final String message = "onMyLocationChange " + location.getLatitude() + " "
                                            + location.getLongitude();
                                }
                                if (Constants.ZERO >= 4 && MapScreen.this.lastLocation != null) {
                                    final String message = "mLocation " + MapScreen.this.lastLocation.getLatitude() + " "
                                            + MapScreen.this.lastLocation.getLongitude() + " "
                                            + MapScreen.this.lastLocation.distanceTo(location);
                                }
                                // Only the first fix recenters the camera. lastLocation is stored
                                // before cameraAnimating is checked, so a first fix that arrives
                                // while the flag is true is kept but never centered.
                                if (MapScreen.this.lastLocation == null) {
                                    MapScreen.this.lastLocation = location;
                                    if (!MapScreen.this.cameraAnimating) {
                                        final CameraPosition position = new CameraPosition.Builder()
                                                .bearing(MapScreen.this.random.nextFloat() * 360.0f).zoom(18.0f).tilt(45.0f)
                                                .target(new LatLng(location.getLatitude(), location.getLongitude())).build();
                                        MapScreen.this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position),
                                                new GoogleMap.CancelableCallback() {
                                            @Override
                                            public final void onFinish() {
                                                MapScreen.this.cameraAnimating = false;
                                            }

                                            @Override
                                            public final void onCancel() {
                                                MapScreen.this.cameraAnimating = true;
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                    this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public final boolean onMarkerClick(final Marker marker) {
                            if (MapScreen.this.currentView != null) {
                                MapScreen.this.cameraAnimating = false;
                                if (Constants.ZERO >= 4) {
                                    final String message = "onMarkerClick - " + marker.getPosition();
                                }
                                final Location location = new Location("auto");
                                location.setLatitude(marker.getPosition().latitude);
                                location.setLongitude(marker.getPosition().longitude);
                                final CameraPosition position = new CameraPosition.Builder()
                                        .bearing(MapScreen.this.random.nextFloat() * 360.0f).zoom(18.0f).tilt(45.0f)
                                        .target(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude)).build();
                                if (MapScreen.this.googleMap != null) {
                                    MapScreen.this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), null);
                                }
                            }
                            return true;
                        }
                    });
                    this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public final void onCameraChange(final CameraPosition cameraPosition) {
                            if (Constants.ZERO >= 4) {
                                final String message = "onCameraChange " + MapScreen.this.cameraAnimating;
                            }
                            // A target of exactly 0,0 is where the camera sits before any position
                            // is set, so no fetch is made for it.
                            if (cameraPosition.target.latitude == 0.0 && cameraPosition.target.longitude == 0.0) {
                                return;
                            }
                            final String key = ((SFRWiFiMain) MapScreen.this.activity).getGeoWiFiKey();
                            final double latitude = cameraPosition.target.latitude;
                            final double longitude = cameraPosition.target.longitude;
                            final RangeMeters ray = RangeMeters.RAY_1500m;
                            final MaxItems maxResults = MaxItems.MAX_50;
                            // With the constants above, rayValue comes from RAY_1500m and the max
                            // from MAX_50. The RAY_500m and MAX_50 fallbacks apply only to null
                            // values.
                            final int rayValue = ray != null ? ray.getMeters() : RangeMeters.RAY_500m.getMeters();
                            // This exception is not caught here, so it leaves the camera change
                            // callback.
                            if (key == null) {
                                throw new IllegalArgumentException("key NULL");
                            }
                            // The base address comes from a system property, with a default. The
                            // query appends lat, lng, ray, max, fil, fmt and key separated by '&';
                            // doubles print through their default string form, for example
                            // lat=48.85&lng=2.35 followed by the ray, max, filter, format and key
                            // values.
                            final StringBuffer url = new StringBuffer(System.getProperty("sfrwifi.geowifi.url", "https://ws.maps.example") + "/geowifi-getbycoord.php?");
                            url.append("lat=").append(latitude).append('&');
                            url.append("lng=").append(longitude).append('&');
                            url.append("ray=").append(rayValue).append('&');
                            url.append("max=").append(maxResults != null ? maxResults.getCount() : MaxItems.MAX_50.getCount())
                                    .append('&');
                            url.append("fil=").append(SizeLimit.ALL.getValue()).append('&');
                            url.append("fmt=").append(ResponseFormat.JSON.getFormat()).append('&');
                            url.append("key=").append(key);
                            // A GET request with a null error listener, so a failed fetch changes
                            // nothing. Volley delivers the response on the main thread by default,
                            // which lets the handler add markers directly.
                            MapScreen.this.addVolleyRequest(new JsonObjectRequest(url.toString(), new Response.Listener<JSONObject>() {
                                @Override
                                public final void onResponse(final JSONObject response) {
                                    try {
                                        // Parsing runs before the trim, so a parse failure leaves
                                        // the existing markers untouched.
                                        final List list = HotspotParser.parseHotspots(response);
                                        if (Constants.ZERO >= 4) {
                                            final String message = "mSFRWiFiHotspotItemList " + list.size();
                                        }
                                        if (Constants.ZERO >= 4) {
                                            final String message = "SFRWiFiMarkers.size() " + MapScreen.this.hotspotMarkers.size();
                                        }
                                        // Keeps at most 200 hotspot markers, dropping the oldest ones
                                        if (MapScreen.this.hotspotMarkers.size() > 200) {
                                            // The trim runs before the new batch is added, so the
                                            // list can hold 200 plus one batch. For example, 230
                                            // markers lose 30 from the front, then a 50-item
                                            // response brings the list to 250.
                                            final int excess = MapScreen.this.hotspotMarkers.size() - 200;
                                            for (int index = 0; index < excess; index++) {
                                                // Each marker is removed from the map before its
                                                // list entry is dropped, which keeps the list and
                                                // the map in step.
                                                MapScreen.this.hotspotMarkers.get(0).remove();
                                                MapScreen.this.hotspotMarkers.remove(0);
                                            }
                                        }
                                        for (int index = 0; index < list.size(); index++) {
                                            final MarkerOptions options = new MarkerOptions()
                                                    .position(((MarkerInfo) list.get(index)).getPosition());
                                            // HOTSPOTSFR and NEUFBOX share one icon; any other
                                            // type keeps the default marker icon.
                                            if (((MarkerInfo) list.get(index)).getType().equals(HotspotType.HOTSPOTSFR)) {
                                                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.sfrwifi_ic_sfrwifi_neufbox));
                                            } else if (((MarkerInfo) list.get(index)).getType().equals(HotspotType.WIFIGARE)) {
                                                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.sfrwifi_ic_sfrwifi_gare));
                                            } else if (((MarkerInfo) list.get(index)).getType().equals(HotspotType.NEUFBOX)) {
                                                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.sfrwifi_ic_sfrwifi_neufbox));
                                            }
                                            // There is no check for an existing marker at the same
                                            // position, so a hotspot returned by two fetches gets
                                            // two markers.
                                            if (MapScreen.this.googleMap != null) {
                                                MapScreen.this.hotspotMarkers.add(MapScreen.this.googleMap.addMarker(options));
                                            }
                                        }
                                    } catch (SFRWiFiErrorCode ex) {
                                        if (Constants.ZERO > 0) {
                                            final String message = "SFRWiFiException : " + ex.getMessage();
                                        }
                                    }
                                }
                            }, null));
                        }
                    });
                    // Created once per page, with this page as both the connection and the failure
                    // listener.
                    if (this.locationClient == null) {
                        this.locationClient = new LocationClient(this.activity.getBaseContext(), this, this);
                    }
                }
            }
            ((SFRWiFiMain) this.activity).getScreenManager().getDisplayZoneManager().addListener(this);
        } else {
            // With an existing view, only tablets re-run location handling here; phones rely on
            // onZoneChanged.
            if (LayoutUtils.isTablet(this.activity)) {
                ServiceStateLogger.logView((SFRWiFiApplication) this.app, "sfrwifi_map_view", null);
                if (SFRWiFiMain.isGooglePlayServicesReady()) {
                    this.manageLocation();
                }
            }
        }
        this.activity.setTitle(R.string.sfrwifi_hub_layout_header_3_switch_1);
        // Connects on every call when Play services is ready. onConnected then sets
        // locationConnected, which manageLocation needs before it reads a fix.
        if (this.locationClient != null) {
            if (SFRWiFiMain.isGooglePlayServicesReady()) {
                this.locationClient.connect();
            }
        }
        return mapView;
    }

    @Override
    public final void onDisconnected() {
        this.locationConnected = false;
    }

    @Override
    public final String[] getViewIds() {
        return new String[] { "/map" };
    }

    @Override
    public final void reset() {
        if (this.volleyRequestQueue != null) {
            this.volleyRequestQueue.cancelAll("SFRWIFI_VOLLEY_REQUEST_TAG");
        }
        this.cancelLocationTimer();
        if (this.currentView != null) {
            ((MapView) this.currentView).setCenterButtonListener(null, null);
            this.currentView = null;
        }
        this.locationDisabledDialog = null;
        this.autoLocationDialog = null;
        if (this.locationClient != null) {
            this.locationClient.disconnect();
        }
        super.reset();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if ("/map".equals(((SFRWiFiMain) this.activity).getScreenManager().getCurrentPath())) {
            this.onZoneChanged(Page.PageLevel.INNER);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.volleyRequestQueue != null) {
            this.volleyRequestQueue.cancelAll("SFRWIFI_VOLLEY_REQUEST_TAG");
        }
        this.cancelLocationTimer();
    }

    @Override
    public final Page.PageLevel getLevel() {
        return Page.PageLevel.INNER;
    }

    @Override
    public final void onNothingSelected() {
    }

    @Override
    public final void onClick(final View view) {
        if (this.currentView != null) {
            final Integer tag = (Integer) view.getTag();
            if (tag != null) {
                switch (tag) {
                    case 1:
                        ServiceStateLogger.logEvent(this.app, "clic_on_center_map_on_location_key_action", "");
                        if (this.currentView != null) {
                            this.manageLocation();
                        }
                        break;
                    case 3:
                        try {
                            this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.google.android.gms")));
                        } catch (ActivityNotFoundException ex) {
                            // Used when no app handles the market scheme; the same store page is
                            // then opened as a web address.
                            this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms")));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
