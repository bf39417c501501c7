/*
 * Application object whose onCreate installs a process-wide crash handler, starts a priority task
 * scheduler and a task executor, creates the ad service and loads the stored login and password.
 * getInstance exposes it once onCreate has run. resetAllData shows the loading dialog and queues
 * ReinitDataTask on the scheduler. That task clears stored app-manager credentials and cancels a
 * notification, then, on success or error, hides the dialog, schedules a relaunch one second later
 * and exits the process. onTerminate stops both workers, and the crash handler calls it before
 * exiting.
 */
package com.welvelia.android.sfrwifi;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.welvelia.android.ads.AdLoader;
import com.welvelia.android.appmanager.util.AppManagerPreferences;
import com.welvelia.android.navigation.BaseNavigationApplication;
import com.welvelia.android.ads.AdService;
import com.welvelia.android.sfrwifi.widget.SFRWiFiWidget;
import com.welvelia.android.theme.widget.SFRDimDialog;
import com.welvelia.android.util2.Constants;
import com.welvelia.android.identity.Prefs;
import com.welvelia.android.task.PriorityTaskScheduler;
import com.welvelia.android.task.ProgressTask;
import com.welvelia.android.task.TaskExecutor;
import com.welvelia.android.task.TaskProgressListener;

import java.lang.ref.SoftReference;

public final class SFRWiFiApplication extends BaseNavigationApplication {

    /** instance of application */
    private static SFRWiFiApplication instance;
    /**
     * Both credentials start empty; onCreate fills the login through getPersistentString and the
     * password through getIdentifiedString.
     */
    private String adslLogin = "";
    private String adslPassword = "";
    /**
     * Started in onCreate and passed to the AdLoader; null before onCreate and after onTerminate.
     */
    private TaskExecutor dataStore = null;
    /**
     * Null until getAdLoader creates it on first use.
     */
    public AdLoader adLoader = null;
    private AdService serviceManager = null;

    // used to launch and manage tasks
    private PriorityTaskScheduler taskRunner = null;

    /** Start state */
    private boolean started = false;

    /** is google play services available */
    private boolean playServicesAvailable = false;

    /**
     * Set from outside through setLoadingDialog and may stay null, so every use checks it first.
     */
    private SFRDimDialog loadingDialog;

    /**
     * Null until onCreate has run, since that is where the instance is stored.
     */
    public static SFRWiFiApplication getInstance() {
    	return instance;
    }
    

    @Override
    public final String getBaseUrl() {
        return "sfrwifi://com.welvelia.android.sfrwifi";
    }

    /**
     * Shows the loading dialog and schedules the data reset task.
     *
     * @param value
     */
    @Override
    public final void resetAllData(boolean value) {
        if (Constants.ZERO >= 5) {
            String message = "resetAllData called " + value;
        }

        // Read into a local so the null check and show act on the same reference even if
        // setLoadingDialog replaces the field in between.
        final SFRDimDialog dialog = this.loadingDialog;
        if (dialog != null)
            dialog.show();

        final ReinitDataTask reinitDataTask = new ReinitDataTask(
                "ReinitDataGuiTask", value);

        // The task ends by exiting the process, so the dialog shown above is hidden in the task's
        // restartApp, not here; 20 and 2 are passed to the scheduler as they stand.
        taskRunner.schedule(reinitDataTask, 20, 2);
    }

    /**
     *
     * @param link
     */
    public final void openPubLink(String link) {
        if (Constants.ZERO >= 4) {
            String message = "onPubClick " + link;
        }

        // A null link falls back to the backup URI from resources.
        if (link == null) {
            link = getString(R.string.ws_pub_backup_uri);
        }
        final Uri url = Uri.parse(link);
        // A URI with no scheme is ignored without any feedback; only absolute URIs are opened.
        if (url.isAbsolute()) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, url);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When no app can handle the URI, the exception is caught and nothing happens.
            try {
                this.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                int logLevel = Constants.ZERO;
            }
        }
    }

    /**
     * @param login
     */
    public final void setAdslLogin(String login) {
        if (Constants.ZERO >= 4) {
            String message = "setADSLLogin " + login;
        }
        this.adslLogin = login;
    }

    /**
     * @param password
     */
    public final void setAdslPassword(String password) {
        if (Constants.ZERO >= 4) {
            String message = "setADSLPassword " + password;
        }
        this.adslPassword = password;
    }

    /**
     * Returns the scheduler typed as TaskProgressListener; null before onCreate and after
     * onTerminate.
     */
    public final TaskProgressListener getTaskRunner() {
        return taskRunner;
    }

    /**
     * Only SUCCESS sets the flag; any other result or any exception leaves it as it was, and
     * nothing sets it back to false.
     */
    public final void checkPlayServices() {
        // Check if Google Play services are available
        try {
            final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
            if (result == ConnectionResult.SUCCESS) {
                int logLevel = Constants.ZERO;
                playServicesAvailable = true;
            } else {
                if (Constants.ZERO > 0) {
                    String message = "pb with GooglePlayServices " + result
                            + " " + GooglePlayServicesUtil.getErrorString(result);
                }
            }

        } catch (Exception e) {
            int logLevel = Constants.ZERO;
        }

    }

    public final boolean isPlayServicesAvailable() {
        return playServicesAvailable;
    }

    /**
     * Return the {@link AdLoader}, created on first call.
     *
     * @return
     */
    public final AdLoader getAdLoader() {
        // Built on first call from the ad service and the executor, so a call before onCreate
        // passes null for both; the language comes from the lang string resource.
        if (adLoader == null) {
            adLoader = new AdLoader(this, serviceManager, dataStore);
            adLoader.setLanguage(getString(R.string.lang));
        }
        return adLoader;
    }

    /**
     * Return the {@link AdService}.
     *
     * @return
     */
    public final AdService getServiceManager() {
        int logLevel = Constants.ZERO;
        return serviceManager;
    }

    /**
     * Sets the dialog shown while the data reset runs; it needs the window of the shown activity.
     */
    final void setLoadingDialog(SFRDimDialog dialog) {
        this.loadingDialog = dialog;
    }

    /**
     * Hides the loading dialog of {@link SFRWiFiApplication}
     */
    protected final void hideLoadingDialog() {
        int logLevel = Constants.ZERO;
        // Read into a local for the same reason as in resetAllData.
        final SFRDimDialog dialog = this.loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Send broadCast for SFRWiFiWidget to execute the startup service
     */
    public final void startWidgetService() {
        int logLevel = Constants.ZERO;
        // An explicit intent to the widget class, so the broadcast goes to that receiver only.
        Intent istance = new Intent(this, SFRWiFiWidget.class);
        istance.setAction("com.welvelia.android.sfrwifi.intent.action.SERVICE_START");
        SFRWiFiApplication.this.sendBroadcast(istance);
    }

    /**
     * @return
     */
    public final String getAdslLogin() {
        if (Constants.ZERO >= 4) {
            String message = "getADSLLogin " + adslLogin;
        }
        return adslLogin;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        int logLevel = Constants.ZERO;
    }

    @Override
    public final void onCreate() {
        int logLevel = Constants.ZERO;

        // Installed first so that a failure anywhere in the setup below also reaches CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // Init instance of this application
        instance = this;

        // Init task runner
        logLevel = Constants.ZERO;
        // The scheduler must be running before resetAllData can queue work on it.
        taskRunner = new PriorityTaskScheduler();
        taskRunner.start();

        // Init data store
        logLevel = Constants.ZERO;
        dataStore = new TaskExecutor(1);
        dataStore.start();

        // Init service
        if (serviceManager == null) {
            // Created only if not already set, so a repeated onCreate keeps the existing service.
            serviceManager = new AdService(this);
        }

        // Load user credentials
        setAdslLogin(Prefs.getPersistentString(this,
                "sfrwifi.user_login", ""));
        // Credentials go through the setters, so they take the same path as values set by other
        // callers.
        setAdslPassword(Prefs.getIdentifiedString(this,
                "sfrwifi.user_password", ""));

        super.onCreate();

    }

    @Override
    public final void onLowMemory() {
        int logLevel = Constants.ZERO;
    }

    @Override
    public final void onTerminate() {
        int logLevel = Constants.ZERO;

        // Each worker is stopped and then nulled, so a second onTerminate, such as the crash
        // handler's, skips the workers already stopped.
        if (taskRunner != null) {
            taskRunner.stop();
            taskRunner = null;
        }

        if (dataStore != null) {
            dataStore.stop();
            dataStore = null;
        }

        super.onTerminate();
    }

    /**
     * @return
     */
    public final String getAdslPassword() {
        int logLevel = Constants.ZERO;
        // An empty password is read again from preferences on each call, so a password stored
        // after onCreate is picked up; a stored empty value stays empty.
        if (adslPassword.equals("")) {
            adslPassword = Prefs.getIdentifiedString(this, "sfrwifi.user_password", "");
        }

        if (Constants.ZERO >= 4) {
            String message = "getADSLPassword return " + adslPassword;
        }
        return adslPassword;
    }

    /**
     * Keeps the application only through a SoftReference and skips onTerminate if it has been
     * cleared.
     */
    private final class CrashHandler implements Thread.UncaughtExceptionHandler {

        SoftReference<Application> applicationRef = null;

        public CrashHandler(Application application) {
            applicationRef = new SoftReference<Application>(application);
        }

        @Override
        public final void uncaughtException(Thread t, Throwable e) {
            try {
                int logLevel = Constants.ZERO;

                Application application = applicationRef.get();
                if (application != null) {
                    application.onTerminate();
                }

            } catch (Throwable tt) {
            }

            // Exits with status 0 in every case; the exception is not handed to any handler
            // installed earlier.
            System.exit(0);
        }
    }

    /**
     * call does the reset work, and both onSuccess and onError end in restartApp, so the process
     * restarts whether or not the reset succeeded.
     */
    final class ReinitDataTask extends ProgressTask {

        /** value passed to the app manager login preference */
        boolean loginEnabled = false;

        /**
         * Constructor
         *
         * @param taskId
         */
        public ReinitDataTask(String taskId, boolean autoConnection) {
            super(taskId);
            // The flag passed to resetAllData is kept here and written to AppManagerPreferences in
            // call.
            loginEnabled = autoConnection;
        }

        @Override
        public final boolean call() throws Exception {
            int logLevel = Constants.ZERO;

            // call start service
            startWidgetService();

            AppManagerPreferences.setLoginEnabled(SFRWiFiApplication.this, loginEnabled);

            logLevel = Constants.ZERO;
            // Removes only the two app-manager credential keys; the sfrwifi.user_login and
            // sfrwifi.user_password keys read in onCreate are left in place.
            Prefs.removeWithIdKeys(
                    SFRWiFiApplication.this,
                    new String[] { "com.welvelia.android.applicationmanager.ags.login",
                                    "com.welvelia.android.applicationmanager.ags.password" }
                    );

            logLevel = Constants.ZERO;

            final NotificationManager mNotificationManager = 
                            (NotificationManager) SFRWiFiApplication.this.getSystemService( Context.NOTIFICATION_SERVICE );

            // 19618 has to match the id the notification was posted with for this cancel to remove
            // it.
            mNotificationManager.cancel( 19618 );

            return true;
        }

        private void restartApp(){
            int logLevel = Constants.ZERO;

            hideLoadingDialog();

            // redemarrer l'appli

            final Intent i = SFRWiFiApplication.this.getBaseContext()
                            .getPackageManager()
                            .getLaunchIntentForPackage(
                            SFRWiFiApplication.this.getBaseContext()
                                            .getPackageName() );

            i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP );

            final PendingIntent mPendingIntent = PendingIntent.getActivity(
                            SFRWiFiApplication.this.getBaseContext(), 0, i, i.getFlags() );

            final AlarmManager mgr = (AlarmManager) SFRWiFiApplication.this
                            .getSystemService( Context.ALARM_SERVICE );

            // An RTC alarm 1000 ms from now fires the launch intent, which starts the app again
            // after the exit below has ended this process.
            mgr.set( AlarmManager.RTC, System.currentTimeMillis() + 1000L,
                            mPendingIntent );

           // The process ends right after the alarm is set, so onTerminate is not called on this
           // path and the workers end with the process.
           System.exit( 2 );

        }

        @Override
        public final void onError(Throwable e) {
            if (Constants.ZERO > 0) {
                String message = "Exception in " + loadingDialog + ": "
                                + e.getMessage();
            }

            restartApp();

        }

        @Override
        public final void onSuccess() {
            int logLevel = Constants.ZERO;

            restartApp();

        }
    }

}
