/*
 * Keeps every home-screen instance of this widget in step with the Wi-Fi service state. onReceive
 * stores its context and sorts broadcasts: a service start primes and posts a start message, a
 * state change posts the new state unless it equals the last one seen, and update or unlisted
 * actions redraw through onUpdate. onUpdate shows a default layout when no user name is stored and
 * a start button for the not-started and start states; otherwise it posts the state to
 * UpdateHandler. UpdateHandler maps each state to an icon and a tap action that starts or stops
 * the service. The static lastState is shared by all instances, and the instance context must be
 * set by onReceive before onUpdate or the handler run.
 */
package com.welvelia.android.sfrwifi.widget;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.welvelia.android.appmanager.util.AppManagerPreferences;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.SFRWiFiApplication;
import com.welvelia.android.sfrwifi.SFRWiFiMain;
import com.welvelia.android.sfrwifi.service.SFRWiFiService;
import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.sfrwifi.service.state.WiFiInternetNotCheckedState;
import com.welvelia.android.sfrwifi.service.state.WiFiInternetCheckingState;
import com.welvelia.android.sfrwifi.service.state.WiFiInternetCheckedState;
import com.welvelia.android.sfrwifi.service.state.WiFiDisabledState;
import com.welvelia.android.sfrwifi.service.state.WiFiEnablingState;
import com.welvelia.android.sfrwifi.service.state.State;
import com.welvelia.android.sfrwifi.service.state.NotStartedState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiAuthentFailedState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiOutCoverageState;
import com.welvelia.android.sfrwifi.service.state.WiFiConnectedState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiConnectedState;
import com.welvelia.android.sfrwifi.service.state.StartState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiAuthentifyingState;
import com.welvelia.android.sfrwifi.service.state.AirplaneModeEnabledState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiAlreadyAuthentifiedState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiInRangeState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiAuthentifiedState;

public class SFRWiFiWidget extends AppWidgetProvider {

    /****************
     * Constants
     ***************/
    protected static final String TAG = SFRWiFiWidget.class.getSimpleName();

    /****************
     * Membres
     ***************/
    private static State lastState = null;

    /**
     * Handler that updates the widgets.
     */
    private final UpdateHandler handler = new UpdateHandler(this);
    /**
     * Set only in onReceive. onUpdate, bindOpenAppIntent and UpdateHandler all read this field
     * rather than their context arguments, so they depend on onReceive having run first on the
     * same instance.
     */
    private Context context = null;

    /**
     * A tap on viewId opens SFRWiFiMain. It uses request code 2, while the service intents use 1,
     * and flags of 0, so an equal PendingIntent that already exists is returned unchanged.
     */
    private void bindOpenAppIntent(final RemoteViews views, final int viewId) {
        final Intent i = new Intent(context, SFRWiFiMain.class);
        views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, 2, i, 0));
    }

    /**
     * Envoyer un message pour mettre à jour les widgets avec l'état de service courant.
     * Le message est envoyé du thread courant sans passer par un broadcast intent.
     */
    public final void sendInitialUpdate() {
        // Primes lastState with the start state, so a following STATE_CHANGE carrying
        // that same state is treated as unchanged and dropped.
        lastState = WifiStateMachine.stateStart;
        // This message carries no state; the handler answers it by calling onUpdate with every
        // instance id.
        final Message msg = handler.obtainMessage(UpdateHandler.SERVICE_STATE_STARTED);
        handler.sendMessage(msg);
    }

    /**
     * Called when the last instance is removed. Clearing lastState makes the next STATE_CHANGE
     * redraw whatever state it finds, and the service is told to stop.
     */
    @Override
    public void onDisabled(Context context) {
        lastState = null;
        SFRWiFiService.sendAction(context, "com.welvelia.android.sfrwifi.intent.action.STOP");
        super.onDisabled(context);
    }

    /**
     * Only delegates; enabling needs no extra setup here.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    /**
     * A null intent or null action skips every branch and goes straight to super.onReceive.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (intent.getAction() != null) {
                // Stored before any branch runs, because every drawing path reads this.context.
                this.context = context;
                if ("com.welvelia.android.sfrwifi.intent.action.SERVICE_START".equals(intent.getAction())) {
                    // Service démarré : mettre à jour les boutons
                    // (SERVICE_STATE_STARTED)
                    sendInitialUpdate();
                } else if ("com.welvelia.android.sfrwifi.intent.action.STATE_CHANGE".equals(intent.getAction())) {
                    // The state is read from the service itself, not from the broadcast's extras.
                    final State currentState = SFRWiFiService.getCurrentState();
                    // Mettre à jour les boutons si le statut a changé
                    // (SERVICE_STATE_CHANGED)
                    if (lastState != null && lastState.equals(currentState)) {
                        // no state change
                    } else {
                        // Recorded before posting, so a repeated broadcast is dropped. For
                        // example, if two STATE_CHANGE broadcasts both find an equal state, the
                        // first posts a redraw and the second posts nothing.
                        lastState = currentState;
                        // Send message
                        final Message msg = handler.obtainMessage(UpdateHandler.SERVICE_STATE_CHANGED, currentState);
                        handler.sendMessage(msg);
                    }
                } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
                    // NTH
                } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(intent.getAction())) {
                    // NTH
                } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
                    // NTH
                } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction())) {
                    // NTH
                } else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(intent.getAction())) {
                    // NTH
                } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
                    // Collects the ids of all instances of this provider. onUpdate draws through
                    // the ComponentName and does not use these ids.
                    final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    final ComponentName thisWidget = new ComponentName(context, SFRWiFiWidget.class);
                    int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
                    onUpdate(context, appWidgetManager, allWidgetIds);
                } else {
                    // While the service is not started, any unlisted action redraws all
                    // instances and clears notification 19618.
                    if (SFRWiFiService.getCurrentState() instanceof NotStartedState) {
                        // listen flight mode change
                        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        final ComponentName thisWidget = new ComponentName(context, SFRWiFiWidget.class);
                        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
                        onUpdate(context, appWidgetManager, allWidgetIds);
                        // Reset notif
                        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Clears notification 19618 whenever the service is found not started.
                        manager.cancel(19618);
                    }

                    // Check if it's an internet status change
                    final Context contextApp = context.getApplicationContext();
                    // An unlisted action continues to super.onReceive only when the application is
                    // an SFRWiFiApplication that reports itself enabled. Every other path returns
                    // early, including both outcomes of the mobile-network check.
                    if (contextApp instanceof SFRWiFiApplication) {
                        if (!((SFRWiFiApplication) contextApp).isEnabled()) {
                            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                // getNetworkInfo returns null on a device without mobile
                                // networking; in that case control reaches the return below.
                                NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                                if (netInfo != null) {
                                    if (netInfo.isConnected()) {
                                        return;
                                    } else {
                                        return;
                                    }
                                }
                            }
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
        }
        // Reached by the listed actions and by unlisted actions while the application is enabled.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Reads credentials with the context saved in onReceive, not the argument. A non-null
        // array must hold at least two entries, and index 0 is taken as the user name.
        final String[] credentials = AppManagerPreferences.loadCredentials(this.context);
        // Defaults to empty, so a null credentials array is handled the same as an empty user
        // name.
        String userName = "";
        if (credentials != null) {
            userName = credentials[0];
        }

        // Both a null and an empty name select the default layout.
        if (userName == null || userName.equals("")) {
            // No stored user name: show the default widget
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sfrwifi_widget_default);
            bindOpenAppIntent(views, R.id.widget);
            ComponentName thisWidget = new ComponentName(context, SFRWiFiWidget.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Updating by ComponentName redraws every instance at once, which is why the
            // appWidgetIds argument is not needed for drawing.
            manager.updateAppWidget(thisWidget, views);
        } else {
            // StartState is drawn here directly rather than posted. The handler's
            // StartState branch relies on this to end its round trip through
            // sendInitialUpdate.
            if (SFRWiFiService.getCurrentState() instanceof NotStartedState ||
                    SFRWiFiService.getCurrentState() instanceof StartState) {
                // Show the disconnected icon with a button that starts the service
                final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sfrwifi_widget_enable);
                // The cast requires the drawable resource to be a bitmap; any other drawable type
                // would throw ClassCastException.
                views.setImageViewBitmap(R.id.icon, ((BitmapDrawable) context.getResources().getDrawable(R.drawable.sfrwifi_widget_wifi_deconnecte)).getBitmap());
                final Intent i = new Intent(context, SFRWiFiService.class);
                i.setAction("com.welvelia.android.sfrwifi.intent.action.START");
                i.putExtra("fromWidget", "");
                // Flags of 0 reuse any equal PendingIntent. Equality ignores extras, so START and
                // STOP intents with request code 1 stay distinct only because of their actions.
                final PendingIntent pi = PendingIntent.getService(context, 1, i, 0);
                views.setOnClickPendingIntent(R.id.icon, pi);
                bindOpenAppIntent(views, R.id.widget_clickable_area);
                ComponentName thisWidget = new ComponentName(context, SFRWiFiWidget.class);
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                manager.updateAppWidget(thisWidget, views);
            } else {
                // Let the handler draw the current state
                Message msg = handler.obtainMessage(UpdateHandler.SERVICE_STATE_CHANGED, SFRWiFiService.getCurrentState());
                // The message holds the state as read at posting time, and the handler draws that
                // state even if the service has moved on.
                handler.sendMessage(msg);
            }
        }

        // Called after drawing; the base implementation adds no drawing of its own.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Draws the widget for posted service states. It holds the widget strongly, as a new widget
     * instance serves each broadcast and must outlive onReceive until its messages are handled.
     * Built with the default constructor, it runs on the looper of the thread that created the
     * widget.
     */
    static final class UpdateHandler extends Handler {
        /**
         * Message envoyé lorsque le Service a démarré
         */
        public static final int SERVICE_STATE_STARTED = 0;
        /**
         * Message envoyé lorsque le Service change d'état. Le nouvel état est donné dans le
         * champ obj du message, sous la forme d'une instance {@link State}
         */
        public static final int SERVICE_STATE_CHANGED = 1;

        /**
         * Référence sur le Widget qui utilise le handler
         */
        SFRWiFiWidget widgetRef;

        /**
         * The widget reference is fixed at construction and never cleared, so the null check in
         * handleMessage never fails when the handler is built here.
         */
        UpdateHandler(final SFRWiFiWidget widget) {
            this.widgetRef = widget;
        }

        @Override
        public final void handleMessage(final Message message) {
            final SFRWiFiWidget widget = widgetRef;

            if (widget != null) {
                RemoteViews views;
                // Relies on the context stored by onReceive on the same widget.
                AppWidgetManager manager = AppWidgetManager.getInstance(widget.context);
                ComponentName thisWidget = new ComponentName(widget.context, SFRWiFiWidget.class);
                int[] allWidgetIds;
                switch (message.what) {
                    case SERVICE_STATE_STARTED:
                        // For example, SERVICE_START calls sendInitialUpdate, which posts this
                        // message. onUpdate then either draws directly or, for a state such as
                        // SFRWiFiConnectedState, posts SERVICE_STATE_CHANGED, which draws the
                        // connection_2 icon.
                        allWidgetIds = manager.getAppWidgetIds(thisWidget);
                        widget.onUpdate(widget.context, manager, allWidgetIds);
                        break;
                    case SERVICE_STATE_CHANGED:
                        // A null obj matches no instanceof test below, so nothing is drawn.
                        final State state = (State) message.obj;
                        // Built before the state is tested; the StartState branch leaves it
                        // unused.
                        views = new RemoteViews(widget.context.getPackageName(), R.layout.sfrwifi_widget_enable);

                        if (state instanceof StartState) {
                            // Not drawn here. sendInitialUpdate resets lastState and posts a start
                            // message, and its onUpdate draws StartState itself, so this does
                            // not loop while the current state stays StartState.
                            widget.sendInitialUpdate();
                        } else if (state instanceof NotStartedState) {
                            // Not started: shows the disconnected icon, and a tap starts the
                            // service.
                            views.setImageViewBitmap(R.id.icon, ((BitmapDrawable) widget.context.getResources().getDrawable(R.drawable.sfrwifi_widget_wifi_deconnecte)).getBitmap());
                            Intent intent = new Intent(widget.context, SFRWiFiService.class);
                            intent.setAction("com.welvelia.android.sfrwifi.intent.action.START");
                            intent.putExtra("fromWidget", "");
                            PendingIntent pendingIntent = PendingIntent.getService(widget.context, 1, intent, 0);
                            views.setOnClickPendingIntent(R.id.icon, pendingIntent);
                            widget.bindOpenAppIntent(views, R.id.widget_clickable_area);
                            manager.updateAppWidget(thisWidget, views);
                        } else if (state instanceof SFRWiFiAuthentifiedState || state instanceof SFRWiFiAlreadyAuthentifiedState || state instanceof WiFiInternetCheckedState) {
                            Intent intent = new Intent(widget.context, SFRWiFiService.class);
                            intent.setAction("com.welvelia.android.sfrwifi.intent.action.STOP");
                            intent.putExtra("fromWidget", "");
                            PendingIntent pendingIntent = PendingIntent.getService(widget.context, 1, intent, 0);
                            views.setOnClickPendingIntent(R.id.icon, pendingIntent);
                            views.setImageViewBitmap(R.id.icon, ((BitmapDrawable) widget.context.getResources().getDrawable(R.drawable.sfrwifi_widget_wifi_connecte)).getBitmap());
                            widget.bindOpenAppIntent(views, R.id.widget_clickable_area);
                            manager.updateAppWidget(thisWidget, views);
                        } else if (state instanceof WiFiEnablingState ||
                                state instanceof WiFiConnectedState ||
                                state instanceof SFRWiFiConnectedState ||
                                state instanceof WiFiInternetCheckingState ||
                                state instanceof SFRWiFiAuthentifyingState ||
                                state instanceof SFRWiFiInRangeState ||
                                state instanceof SFRWiFiOutCoverageState) {
                            // A connection in progress: a tap stops the service. The icon is
                            // connection_2 for connected and authenticating, and connection_1 for
                            // enabling, internet checking, in range and out of coverage.
                            Intent intent = new Intent(widget.context, SFRWiFiService.class);
                            intent.setAction("com.welvelia.android.sfrwifi.intent.action.STOP");
                            intent.putExtra("fromWidget", "");
                            PendingIntent pendingIntent = PendingIntent.getService(widget.context, 1, intent, 0);
                            views.setOnClickPendingIntent(R.id.icon, pendingIntent);
                            views.setImageViewBitmap(R.id.icon, (state instanceof WiFiConnectedState || state instanceof SFRWiFiConnectedState ||
                                            state instanceof SFRWiFiAuthentifyingState ?
                                            (BitmapDrawable) widget.context.getResources().getDrawable(R.drawable.sfrwifi_widget_wifi_connection_2) :
                                            (BitmapDrawable) widget.context.getResources().getDrawable(R.drawable.sfrwifi_widget_wifi_connection_1))
                                            .getBitmap()
                            );
                            widget.bindOpenAppIntent(views, R.id.widget_clickable_area);
                            manager.updateAppWidget(thisWidget, views);
                        } else if (state instanceof SFRWiFiAuthentFailedState ||
                                state instanceof AirplaneModeEnabledState ||
                                state instanceof WiFiDisabledState ||
                                state instanceof WiFiInternetNotCheckedState) {
                            // A failure, or radios off: a tap starts the service. Auth failure and
                            // internet-not-checked show the error icon, while airplane mode and
                            // Wi-Fi disabled show the disconnected icon.
                            Intent intent = new Intent(widget.context, SFRWiFiService.class);
                            intent.setAction("com.welvelia.android.sfrwifi.intent.action.START");
                            intent.putExtra("fromWidget", "");
                            PendingIntent pendingIntent = PendingIntent.getService(widget.context, 1, intent, 0);
                            views.setOnClickPendingIntent(R.id.icon, pendingIntent);
                            views.setImageViewBitmap(R.id.icon, (state instanceof SFRWiFiAuthentFailedState || state instanceof WiFiInternetNotCheckedState ?
                                            (BitmapDrawable) widget.context.getResources().getDrawable(R.drawable.sfrwifi_widget_wifi_erreur) :
                                            (BitmapDrawable) widget.context.getResources().getDrawable(R.drawable.sfrwifi_widget_wifi_deconnecte))
                                            .getBitmap()
                            );
                            widget.bindOpenAppIntent(views, R.id.widget_clickable_area);
                            manager.updateAppWidget(thisWidget, views);
                        }
                        // A state matching none of the branches leaves every instance as it was.
                        break;
                    default:
                        // Any other message code goes to the Handler base method, which ignores
                        // it.
                        super.handleMessage(message);
                        break;
                }
            }
        }
    }
}
