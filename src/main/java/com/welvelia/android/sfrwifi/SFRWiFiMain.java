/*
 * Main activity that hosts the whole app. It wires an action bar delegate, a screen manager that
 * loads pages by path, and an application manager, and it receives the startup callbacks that move
 * from splash, to the wizard loader, to the hub. showHub loads the map or spaces page and then the
 * hub page. The switchScreenTo methods then swap the inner page, with three flags keeping at most
 * one of map, widget and login marked as shown. Lifecycle, menu and key events go to the delegate
 * and the screen manager first. A crash handler installed in onCreate tracks failures and shows a
 * blocking dialog that ends the process.
 */
package com.welvelia.android.sfrwifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.CellLocation;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.welvelia.android.appmanager.ApplicationManager;
import com.welvelia.android.appmanager.util.ActivityTimeoutManager;
import com.welvelia.android.h.initapp.InitAppManager;
import com.welvelia.android.init.InitHost;
import com.welvelia.android.init.InitView;
import com.welvelia.android.navigation.ActivityHost;
import com.welvelia.android.navigation.AppDialog;
import com.welvelia.android.navigation.BaseNavigationApplication;
import com.welvelia.android.navigation.Page;
import com.welvelia.android.sfrwifi.device.DeviceId;
import com.welvelia.android.sfrwifi.modules.AppModuleList;
import com.welvelia.android.sfrwifi.modules.ServiceStateLogger;
import com.welvelia.android.sfrwifi.ui.controller.EspacesController;
import com.welvelia.android.sfrwifi.map.HubController;
import com.welvelia.android.sfrwifi.ui.controller.InfoController;
import com.welvelia.android.sfrwifi.map.LoginController;
import com.welvelia.android.sfrwifi.map.MapScreen;
import com.welvelia.android.sfrwifi.ui.controller.SettingsController;
import com.welvelia.android.sfrwifi.map.WidgetController;
import com.welvelia.android.sfrwifi.ui.controller.WifiShareController;
import com.welvelia.android.sfrwifi.util.SecretLookup;
import com.welvelia.android.theme.actionbar.ActionBarDelegate;
import com.welvelia.android.theme.actionbar.ActionBarHelper;
import com.welvelia.android.theme.actionbar.internal.view.menu.ActionMenu;
import com.welvelia.android.theme.actionbar.internal.view.menu.ActionMenuItem;
import com.welvelia.android.theme.actionbar.internal.view.menu.ActionSubMenu;
import com.welvelia.android.theme.actionbar.menu.OverflowMenuInflater;
import com.welvelia.android.theme.activity.ThemedActivity;
import com.welvelia.android.theme.host.ActionBarProvider;
import com.welvelia.android.theme.nps.NpsScreen;
import com.welvelia.android.theme.util.LayoutUtils;
import com.welvelia.android.theme.util.SplashScreen;
import com.welvelia.android.theme.util.ViewLoaderHelper;
import com.welvelia.android.theme.widget.SFRDimDialog;
import com.welvelia.android.theme.widget.SFRInfoDialog;
import com.welvelia.android.theme.widget.SFRParticipateDialog;
import com.welvelia.android.util2.Constants;
import com.welvelia.android.util2.ScreenOrientation;
import com.welvelia.android.util.network.NetworkUtils;
import com.welvelia.android.wizard.WizardScreenProvider;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Other components call back into the activity through its interfaces. Several of these callbacks
 * may arrive off the UI thread, which is why they post their work with runOnUiThread.
 */
public class SFRWiFiMain extends FragmentActivity implements
        InitView,
        ActivityHost,
		ActionBarDelegate.OnCreateMenuListener,
		ActionBarDelegate.OnMenuItemSelectedListener,
        ActionBarProvider,
        ThemedActivity {

	/** GooglePlayServices availability */
	private static boolean googlePlayServicesReady = false;

    /** The main handler */
    private Handler mainHandler = new Handler();
    /**
     * Created in onCreate; showError dereferences it, so it must not be called before onCreate has
     * run.
     */
    private ErrorDialogHelper errorHelper = null;

    /** App > helper to manage the overflow menu */
	ActionMenu optionsMenu = null;

    /** The application manager */
    private ApplicationManager applicationManager = null;

    /** Indicates if the hub is shown */
    private boolean homeVisible = false;

    /** Indicates that the layout displayed in the behind is the map screen */
    private Boolean mapScreenShown = false;
    /** Indicates that the layout displayed in the behind is the widget screen */
    private Boolean widgetScreenShown = false;
    /** Indicates that the layout displayed in the behind is the login screen */
    private Boolean loginScreenShown = false;

    /** The application */
    private SFRWiFiApplication application;
    /** The initialisation screen */
    private WizardScreenProvider wizardProvider;
    /** The controller of the hub session */
    private HubController sessionHandler;
    /** The screen manager */
    private ViewLoaderHelper screenManager;
    /** The GeoWiFi key */
    private String geoWiFiKey;

    /** The WiFi lock */
    private WifiManager.WifiLock wifiLock = null;

    /** The progress counter */
    AtomicInteger progressCounter = new AtomicInteger(0);
    /** The wait dialog */
    private Dialog waitDialog = null;

	/** Activity > flag to keep the screen on */
	private boolean keepScreenOn = false;

    /** The survey dialog reference */
    private SFRParticipateDialog surveyDialog;

    /** The NPS dialog reference */
    private SFRInfoDialog npsDialog;

    /** The previous uncaught exception handler */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	/** The action bar delegate */
	private final ActionBarDelegate actionBarDelegate = ActionBarDelegate.wrap(this);

	/** The action bar manager */
	private ActionBarHelper actionBarManager;

    /**
     * Installed as the default uncaught exception handler at the start of onCreate. Instead of
     * passing the error on to the previous handler, it records a summary and shows the
     * unrecoverable error dialog.
     */
    public final class CrashHandler implements Thread.UncaughtExceptionHandler {

        public CrashHandler() {
            // The previous handler is read when the instance is built, which is before onCreate
            // installs it, so defaultExceptionHandler holds the platform's handler and not this
            // one; onDestroy and the close button restore it.
            defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        /**
         * Shrinks the stack trace by replacing known prefixes with short tokens, then caps the
         * result at 1000 characters. replaceAll treats each pattern as a regex, so every dot
         * matches any character.
         */
        private String summarize(Throwable error) {
            String dump = Log.getStackTraceString(error);
            String msg;

            try {
                // shorten the well known prefixes
                msg = dump
                        .replaceAll("com.welvelia.android", "S")
                        .replaceAll("template", "M")
                        .replaceAll("android.view", "V")
                        .replaceAll("android.widget", "W")
                        .replaceAll("android.database.sqlite", "D")
                        .replaceAll("android.app.ActivityThread", "T")
                        .replaceAll("java.lang.reflect.Method", "R")
                        .replaceAll("com.android.internal.os.ZygoteInit", "Z")
                        .replaceAll("android.os", "O")
                        .replaceAll("java.lang.NullPointerException", "NPE")
                        .replaceAll("java.lang.IndexOutOfBoundsException", "IOOBE")
                        .replaceAll("java.lang.OutOfMemoryError", "OOME")
                        .replaceAll("Exception", "E")
                        .replaceAll("caused by", "C");

                // A 4000-character trace keeps only its first 1000 characters after the
                // replacements.
                if (msg.length() > 1000) {
                    msg = msg.substring(0, 1000);
                }
            } catch (Exception e) {
                // If any replacement throws, the summary falls back to the throwable's own string
                // form.
                msg = error.toString();
            }

            return msg;
        }

        @Override
        public final void uncaughtException(Thread thread, Throwable error) {
            // track event
            String message = summarize(error);
            // Tracked before the dialog is shown, so the event is recorded even if the user never
            // closes the dialog.
            ServiceStateLogger.trackError(getApplication(), "uncaught_exception", message);

            showUnrecoverableError(error);
        }
    }

    /**
     * Used when onCreate fails. An OutOfMemoryError is tracked as out_of_memory and any other
     * throwable as internal_error; both then get the same blocking dialog.
     */
    private void reportError(Throwable error) {
        if (error instanceof OutOfMemoryError) {
            ServiceStateLogger.trackError(getApplication(), "out_of_memory", error.toString());
        } else {
            ServiceStateLogger.trackError(getApplication(), "internal_error", error.toString());
        }
        showUnrecoverableError(error);
    }

    /**
     * Builds the dialog on a new thread that prepares its own Looper, so showing it does not
     * depend on the thread that failed. Looper.loop then blocks that thread and dispatches the
     * dialog's events until the close button kills the process.
     */
    private void showUnrecoverableError(final Throwable error) {
        final SFRWiFiMain activity = SFRWiFiMain.this;
        new Thread() {
            @Override
            public final void run() {
                Looper.prepare();
                if (Constants.LOG_LEVEL > 0) {
                    error.toString();
                }
                SFRInfoDialog dlg = new SFRInfoDialog(activity);
                dlg.reset();
                // Not cancelable, so the close button is the only way out of the dialog.
                dlg.setCancelable(false);

                dlg.setTitle(R.string.error_title);
                dlg.setMessage(getString(R.string.unrecoverable_error_nostat));

                dlg.setNegativeButton(R.string.theme_btn_close, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Restores the previous handler, then kills this process and exits with
                        // status 10.
                        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(10);
                    }
                });

                dlg.show();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Indicate or not to keep the screen on.
     * 
     * @param locked true to keep the screen on, false to release it
     */
    private void setScreenLock(final boolean locked) {
		if (Constants.LOG_LEVEL >= 4) {
			String message = "setScreenLock (" + locked + ")";
		}
        // Uses the window's keep-screen-on flag, so it holds only while this activity's window is
        // shown and needs no explicit release on other screens.
        if (locked) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

	private static void setGooglePlayServicesStatus(boolean status) {
		if (Constants.LOG_LEVEL >= 4) {
			String message = "setGooglePlayServicesStatus " + status;
		}
		// Static, so every instance of the activity shares the value; onResume rewrites it from
		// the Google Play Services check each time the activity resumes.
		googlePlayServicesReady = status;
	}
	
	public static boolean isGooglePlayServicesReady() {
		return googlePlayServicesReady;
	}		
    

    /**
     * Shows the loading indicator.
     */
    public final void showLoadingIndicator() {
        // Goes through the screen manager's bezel. showHub enables the bezel and then closes it
        // straight away.
        screenManager.setBezelEnabled(true);
    }

    /**
     * Closes the loading indicator.
     */
    public final void hideLoadingIndicator() {
        screenManager.closeBezel();
    }

    /** {@inheritDoc} */
    @Override
    public final void showError(int state, String service, String message) {
		if (Constants.LOG_LEVEL >= 3) {
			String text = "showError " + state + " " + service + " " + message;
		}
        // The service name plays no part in what is shown; only the state and message reach the
        // error helper.
        errorHelper.showError(state, message);
    }

    /** {@inheritDoc} */
    @Override
    public final void setCallback(final InitView.Continuation callback) {
        // Shows the splash on the UI thread, then runs the continuation 1500 ms later if the
        // splash is visible, or on the next loop pass if it is not. If showSplash throws, the
        // exception is swallowed and the continuation is never posted.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
	                SplashScreen.showSplash(SFRWiFiMain.this);
                    final Runnable runnable = new Runnable() {
                        @Override
                        public final void run() {
                            // A null continuation is allowed and simply does nothing.
                            if (callback != null) {
                                callback.onInitCheckDone();
                            }
                        }
                    };
                    if (SplashScreen.isSplashShown()) {
                        // wait out of animation
	                    mainHandler.postDelayed(runnable, 1500);
                    } else {
                        mainHandler.post(runnable);
                    }
                } catch (Exception err) {
                    if (Constants.LOG_LEVEL > 0) {
                        String message = "showSplashScreen error=" + err;
                    }
                }
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public final boolean setupOverflowMenu(ActionMenu menu) {
		// setup menu
		optionsMenu = menu;

		// Builds an overflow submenu whose entries come from OverflowMenuInflater, and whose icon
		// is always shown in the bar.
		final ActionSubMenu overflowMenu = menu.addSubMenu(R.id.overflow_group_id, R.id.overflow_item_id, 0,
				getString(R.string.theme_action_menu_overflow_description));

		new OverflowMenuInflater(this).inflate(overflowMenu);

		final ActionMenuItem overflowItem = overflowMenu.getItem();
		overflowItem.setIcon(R.drawable.theme_actionbar_overflow);
		overflowItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// The overflow entry is hidden straight after it is created; showMainScreen, showHub and
		// setLoading make items visible later through showOverflowItem.
		if (optionsMenu != null) {

			ActionMenuItem menuItem = optionsMenu.findItem(R.id.overflow_item_id);
			if (menuItem != null) {
				menuItem.setVisible(false);
			}
		}

        return true;
    }

    @Override
    public final boolean handleMenuItemSelected(ActionMenuItem item) {

		if (Constants.LOG_LEVEL >= 4) {
            String message = "onMenuItemSelected featureId=0 item=" + item;
        }

        // Home returns the screen manager's back result. The three help entries record an action,
        // reset the outer page level and navigate to their path, yet still return false, as do
        // unknown ids.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            ServiceStateLogger.trackAction(application, "home_button", "");
			return screenManager.performBackAction();
        } else if (id == R.id.menu_help_home_about) {
            ServiceStateLogger.trackAction(application, "options_about", "");
            screenManager.resetHistory(Page.PageLevel.OUTER);
            application.navigateTo("/aide/version");
        } else if (id == R.id.menu_help_home_help) {
            ServiceStateLogger.trackAction(application, "options_help", "");
            screenManager.resetHistory(Page.PageLevel.OUTER);
            application.navigateTo("/aide/aide");
        } else if (id == R.id.menu_help_home_prefs) {
            ServiceStateLogger.trackAction(application, "options_prefs", "");
            screenManager.resetHistory(Page.PageLevel.OUTER);
            application.navigateTo("/aide/prefs");
        }
        return false;
    }


    /** {@inheritDoc} */
    @Override
    public final void showInitError() {
        // Lazily creates the shared dim wait dialog, whose cancel finishes the activity.
        // dismissDialog and showNextScreen use the same lazy setup, so whichever runs first
        // creates it and the cancel listener is always attached.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (waitDialog == null) {
                    waitDialog = new SFRDimDialog(SFRWiFiMain.this);
                    final DialogInterface.OnCancelListener listener = new
                            DialogInterface.OnCancelListener() {
                                @Override
                                public final void onCancel(DialogInterface dialog) {
                                    finishFromChild(SFRWiFiMain.this);
                                }
                            };

                    waitDialog.setOnCancelListener(listener);
                }
                waitDialog.show();
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized void setLoading(final boolean delayed) {
		// synchronized only covers posting the work. The real check runs later on the main
		// handler, either after 250 ms when delayed is true or on the next loop pass.
		if (Constants.LOG_LEVEL >= 4) {
			String message = "showHomeScreenIUT: " + delayed;
		}
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {

                    final Runnable runnable = new Runnable() {
                        @Override
                        public final void run() {

                            // Skipped once the hub is visible or the activity is finishing, so
                            // repeated calls after showHub do nothing.
                            if (!homeVisible) {
								if (!isFinishing()) {
                                    if (WizardScreenProvider.isFirstLoadPending()) {
										// Drops the keep-screen-on flag that showMainScreen set
										// for the wizard, and makes the overflow group id visible.
										setScreenLockEnabled(false);
										/* show the overflow menu group */
                                        showOverflowItem(R.id.overflow_group_id);
									}

									// When the current path allows the loader, the hub is shown
									// now; otherwise a reload is marked as pending in the wizard
									// provider.
									if (WizardScreenProvider.shouldShowLoader(screenManager.getCurrentPath())) {
                                        showHub();
                                    } else {
                                        WizardScreenProvider.markReloadPending();
									}
                                }
                            }
                        }
                    };

                    if (delayed) {
                        mainHandler.postDelayed(runnable, 250);
                    } else {
                        mainHandler.post(runnable);
                    }
                } catch (Exception err) {
                    if (Constants.LOG_LEVEL > 0) {
                        String message = "showHomeScreenIUT error=" + err;
                    }
                }
            }
        });
    }

	/** {@inheritDoc} */
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		this.actionBarDelegate.addContentView(view, params);
	}

    /** {@inheritDoc} */
    @Override
    public final InitHost getHost() {
        return wizardProvider;
    }

    /**
     * Shows or hides the title bar progress indicator.
     *
     * @param state new state
     */
    @Override
    public final void setAppManagerRunning(final boolean state) {
        // Counts nested running periods so that overlapping starts and stops toggle the progress
        // bar only at the outermost edges.
        if (Constants.LOG_LEVEL >= 4) {
            String message = "setTitleBarProgress(" + state + ")";
        }
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (Constants.LOG_LEVEL >= 4) {
                    String message = "setTitleBarProgressIUT(" + state + ")";
                }
                // getAndIncrement yields the count before a start and decrementAndGet the count
                // after a stop. Tracing start, start, stop, stop gives 0 (show), 1, 1, 0 (hide).
                // An extra stop yields -1, which resets the counter to 0 and leaves the bar
                // unchanged.
                final int old = state ? progressCounter.getAndIncrement()
                        : progressCounter.decrementAndGet();
                if (old == 0) {
					actionBarDelegate.setProgressBarVisible(state);
                } else if (old < 0) {
                    progressCounter.set(0);
                }
            }
        });
    }

    /**
     * Shows the main screen.
     *
     */
    @Override
    public final void showMainScreen() {
        // Hides the splash, keeps the screen on and the title hidden for the wizard, reveals the
        // overflow item, shows the loading indicator and then opens the wizard loader page.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
	            SplashScreen.hideSplash(SFRWiFiMain.this);

                // keeps the screen on during the wizard
                setScreenLockEnabled(true);

				actionBarDelegate.getActionBar().hideTitle();

                // display overflow menu
                showOverflowItem(R.id.overflow_item_id);

                showLoadingIndicator();

				application.navigate("/wizard/loader", null);
            }
        });
    }

    /**
     * Creates a new dialog.
     */
    @Override
    public final AppDialog getDialog() {
		// Returns a new info dialog on every call; the activity keeps no reference to it.
		return new SFRInfoDialog(this);
    }

    /**
     * Makes the given item of the options menu visible.
     *
     * @param id the menu item id
     */
    public final void showOverflowItem(int id) {
        // Before setupOverflowMenu has stored the menu, this does nothing.
        if(optionsMenu != null){

			ActionMenuItem menuItem = optionsMenu.findItem(id);
		    if (menuItem != null) {
			    menuItem.setVisible(true);
		    }
        }

    }

    public final void setScreenLockEnabled(boolean enabled) {
    	setScreenLock(enabled);
    }

	@Override
	public void closeOptionsMenu() {
		// The delegate gets the first chance; the platform menu is closed only when the delegate
		// does not handle it.
		if (!this.actionBarDelegate.dispatchCloseOptionsMenu()) {
			super.closeOptionsMenu();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		// Key events reach the platform only when the delegate does not consume them.
		return this.actionBarDelegate.dispatchKeyEvent(keyEvent) || super.dispatchKeyEvent(keyEvent);
	}

	/**
     * Close the wait dialog box.
     *
     */
    @Override
    public final void dismissDialog() {
        // If the wait dialog was never shown, this still creates it with its cancel listener
        // before dismissing it, so a later showInitError reuses the same instance.
        runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (waitDialog == null) {
                        waitDialog = new SFRDimDialog(SFRWiFiMain.this);
                        final DialogInterface.OnCancelListener listener = new
                                DialogInterface.OnCancelListener() {
                                    @Override
                                    public final void onCancel(DialogInterface dialog) {
                                        finishFromChild(SFRWiFiMain.this);
                                    }
                                };

                        waitDialog.setOnCancelListener(listener);
                    }

                    waitDialog.dismiss();
                }
            });
    }

    /**
     * Dismisses the wait dialog and finishes the activity.
     *
     */
    @Override
    public final void showNextScreen() {
        // Dismisses the wait dialog and then finishes this activity.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (waitDialog == null) {
                    waitDialog = new SFRDimDialog(SFRWiFiMain.this);
                    final DialogInterface.OnCancelListener listener = new
                            DialogInterface.OnCancelListener() {
                                @Override
                                public final void onCancel(DialogInterface dialog) {
                                    finishFromChild(SFRWiFiMain.this);
                                }
                            };

                    waitDialog.setOnCancelListener(listener);
                }

                waitDialog.dismiss();
                finish();
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public View findViewById(int id) {
        // Ids that the window does not contain are looked up in the pages held by the screen
        // manager, so it relies on screenManager having been created in onCreate.
        View v = super.findViewById(id);
        if (v == null) {
            v = screenManager.findViewById(id);
        }
        return v;
    }

    /** {@inheritDoc} */
    @Override
    public final void showRatingDialog() {
        // Shown only while the hub is visible and the activity is not finishing; each call
        // replaces npsDialog. The cancel button only closes the dialog. The store button builds a
        // view intent from a string resource formatted with the package name, and it ignores the
        // case where no app can handle that intent.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (!isFinishing() && homeVisible) {
                    npsDialog = new SFRInfoDialog(SFRWiFiMain.this);
                    npsDialog.setTitle(getString(R.string.nps_title, getString(R.string.app_name)));
                    npsDialog.setMessageResId(R.string.nps_description);

                    npsDialog.setCancelable(true);
                    npsDialog.setPositiveButton(R.string.theme_btn_cancel, new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            npsDialog.dismiss();
                            npsDialog.hidePrimaryButton();
                            npsDialog.hideSecondaryButton();
                        }
                    });
                    npsDialog.setNegativeButton(R.string.nps_store_btn, new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            npsDialog.dismiss();
                            npsDialog.hidePrimaryButton();
                            npsDialog.hideSecondaryButton();

                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getString(R.string.nps_store_details_uri, getPackageName())));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException err) {
                                // no application can open the store page
                            }
                        }
                    });

                    npsDialog.show();

                }
            }
        });
    }


    @Override
    public final void showSurveyDialog() {
        // The show guard is checked again at click time because the dialog can stay open after the
        // hub state changes. A click navigates to /nps and confirms if the hub is still visible,
        // otherwise it just dismisses; the listener is then cleared.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (!isFinishing() && homeVisible) {
                    surveyDialog = new SFRParticipateDialog(SFRWiFiMain.this);
                    surveyDialog.setActionListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {

                            if (!isFinishing() && homeVisible) {
                                application.navigate("/nps", null);
                                surveyDialog.confirm();
                            } else {
                                surveyDialog.dismiss();
                            }
                            surveyDialog.setActionListener(null);
                        }
                    });
                    surveyDialog.show();
                }
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public final void showError() {
        // Unlock the screen.
        setScreenLock(false);        
    }

	@Override
	public void invalidateOptionsMenu() {
		// Forwards to the delegate only; the platform version is not called.
		this.actionBarDelegate.dispatchInvalidateOptionsMenu();
	}

	@Override
	public final Activity getActivity() {
		return this;
	}

    /**
     * Setting homeVisible here enables the rating and survey dialogs and onNewIntent handling, and
     * stops later setLoading calls. The inner page, either the map or the spaces list depending on
     * Play Services, is opened before the hub page.
     */
    protected final void showHub() {
        homeVisible = true;

        this.screenManager.resetHistory(Page.PageLevel.INNER);

	    actionBarDelegate.getActionBar().hideTitle();
        showOverflowItem(R.id.overflow_item_id);
        
        // white background
        getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.WHITE));
        // Goes through the overridden setTitle, so the text lands in the action bar.
        setTitle(R.string.app_name);
        if (application.isPlayServicesAvailable()) {
            application.navigate("/map", null);
        } else {
            application.navigate("/espaces", null);
        }
        application.navigate("/hub", null);

        // Swiping stays on so that back, the up button or a swipe brings the hub back over a page.
        this.screenManager.setBezelEnabled(true);
        this.screenManager.closeBezel();
		// The map flag is set even when the spaces list was loaded, matching switchScreenToMap,
		// which treats both as the map screen.
		this.mapScreenShown = true;
		this.widgetScreenShown = false;
		this.loginScreenShown = false;

        ServiceStateLogger.trackState(application, "sfrwifi_hub_view", null);
    }

    public final void showBehindScreen() {
		if (Constants.LOG_LEVEL >= 4) {
			String message = "showBehind screenType = " + LayoutUtils.isTablet(this);
		}
        this.screenManager.closeBezel();
    }

    public final ViewLoaderHelper getScreenManager() {
        return screenManager;
    }

    /**
     * The first switch resets the inner level, marks login as the only shown screen and loads
     * /login. While login is already shown, it only opens the bezel to reveal the page. The title
     * changes on phones only.
     */
    public final void switchScreenToLogin() {
		if (Constants.LOG_LEVEL >= 4) {
			String message = "switchScreenToLogin() " + loginScreenShown;
		}
		if (!this.loginScreenShown) {
			// gestion du parcours exclusif si on est dans le widget ou la map
			this.mapScreenShown = false;
			this.widgetScreenShown = false;
			this.loginScreenShown = true;

            this.screenManager.resetHistory(Page.PageLevel.INNER);

			Bundle args = new Bundle();
			// Passes the same boolean argument as the widget and map switches.
			args.putBoolean("BZS.SA", true);

            this.application.navigate("/login", args);
		}else {
			this.screenManager.openBezel();
		}

		if (!LayoutUtils.isTablet(this)) {
			setTitle(R.string.sfrwifi_hub_layout_header_2_switch_2);
		}
    }

    /**
     * Works like switchScreenToLogin but for /widget, with its own title on phones.
     */
    public final void switchScreenToWidget() {
		if (Constants.LOG_LEVEL >= 4) {
			String message = "switchScreenToWidget() " + widgetScreenShown;
		}
		if (!this.widgetScreenShown) {
			// gestion du parcours exclusif si on est dans le widget ou la map
			this.mapScreenShown = false;
			this.widgetScreenShown = true;
			this.loginScreenShown = false;

            this.screenManager.resetHistory(Page.PageLevel.INNER);

			Bundle args = new Bundle();
			args.putBoolean("BZS.SA", true);

            this.application.navigate("/widget", args);
		} else {
			this.screenManager.openBezel();
		}

		if (!LayoutUtils.isTablet(this)) {
			setTitle(R.string.sfrwifi_hub_layout_header_3_switch_2);
		}
    }

    /**
     * Both branches share the mapScreenShown flag and differ only in the route: /map when Play
     * Services are available, /espaces when they are not. On tablets the inner controller is
     * resumed whether or not a new page was loaded; on phones the title changes instead.
     */
    public final void switchScreenToMap() {
        if (Constants.LOG_LEVEL >= 4) {
			String message = "switchScreenToMap() " + mapScreenShown;
		}

		if (application.isPlayServicesAvailable()) {
			if (!this.mapScreenShown) {
                // gestion du parcours exclusif si on est dans le widget ou la map
                this.mapScreenShown = true;
                this.widgetScreenShown = false;
                this.loginScreenShown = false;

                this.screenManager.resetHistory(Page.PageLevel.INNER);

                Bundle args = new Bundle();
                args.putBoolean("BZS.SA", true);
				this.application.navigate("/map", args);
			} else {
				this.screenManager.openBezel();
			}

			// On tablets the inner page is resumed after the switch; on phones the title is changed
			// instead.
			if (LayoutUtils.isTablet(this)) {
				final Page controller = this.screenManager.getController(Page.PageLevel.INNER);
				controller.onResume();
			} else {
				setTitle(R.string.sfrwifi_hub_layout_header_3_switch_1);
			}

		} else {

			// There are no Google Play Services.
			if (!this.mapScreenShown) {
                // gestion du parcours exclusif si on est dans le widget ou la map ou espace
                this.mapScreenShown = true;
                this.widgetScreenShown = false;
                this.loginScreenShown = false;

                this.screenManager.resetHistory(Page.PageLevel.INNER);

                Bundle args = new Bundle();
                args.putBoolean("BZS.SA", true);
                this.application.navigate("/espaces", args);
			} else {
				this.screenManager.openBezel();
			}
			if (LayoutUtils.isTablet(this)) {
				final Page controller = this.screenManager.getController(Page.PageLevel.INNER);
				controller.onResume();
			} else {
				setTitle(R.string.sfrwifi_hub_layout_header_3_switch_1);			
			}
		}		
    }

    /**
     * Holds the device token read in onCreate, so it is null until onCreate reaches that step.
     */
    public final String getGeoWiFiKey() {
        if (Constants.LOG_LEVEL >= 5) {
            String message = "getGeoWiFiKey() " + geoWiFiKey;
        }
        return geoWiFiKey;
    }

    /**
     * Called by the hub once internet access through the hotspot is confirmed.
     */
    public final void onInternetChecked() {
        refreshHubSession();
    }

    public final void refreshHubSession() {
        // The hub-level controller is cast to HubController and refreshed only if one is
        // registered at that level.
        HubController homeController = (HubController) this.screenManager.getController(Page.PageLevel.HUB);
        if (homeController != null) {
            homeController.refresh();
        }
    }

    public final void openWirelessSettings() {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // delegate to screen manager
        screenManager.preloadActiveViews();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The splash is shown again on each configuration change before the screen manager is told
		// about the change.
		this.actionBarDelegate.dispatchConfigurationChanged(newConfig);
		
		SplashScreen.showSplash(this);

        // delegate to screen manager broker
        screenManager.onConfigurationChanged();
    }

    /**
	 * Method called on creating the activity.
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Installed first, so failures in the rest of setup go through the crash handler; the
            // handler captures the platform's own handler before it is replaced.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            // The progress feature is requested before any content is set.
            this.actionBarDelegate.requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            application = (SFRWiFiApplication) getApplication();
            errorHelper = new ErrorDialogHelper(this);
            application.setLoadingDialog(new SFRDimDialog(this));

            application.clearHistory();
            // The screen manager hands its behind layout to the action bar helper when created.
            this.actionBarManager = new ActionBarHelper(this);
            // Must exist before setContentView below, because the overridden setContentView hands
            // the view to screenManager, and findViewById falls back to it.
            this.screenManager = ViewLoaderHelper.create(this);
            // Create the geo key.
            this.geoWiFiKey = null;
            this.geoWiFiKey = DeviceId.getDeviceToken(this);

            CellLocation.requestLocationUpdate();

            this.screenManager.openBezel();
            showLoadingIndicator();
	
            this.actionBarDelegate.getActionBar().prepare();

            // Goes through the overridden chain: the layout id is inflated, wrapped in
            // match-parent frame params, and given to both the delegate and the screen manager.
            setContentView(R.layout.sfrwifi_main);

            ViewGroup rootgroup = (ViewGroup) findViewById(R.id.root);
            rootgroup.requestTransparentRegion(rootgroup);

            // manage wizard
            wizardProvider = new WizardScreenProvider(this, this);

            // manage hub
            sessionHandler = new HubController(this);

            // register controllers
            screenManager.registerControllers(
                    wizardProvider,
                    new NpsScreen(this),
                    sessionHandler,
                    new LoginController(this),
                    new WidgetController(this),
                    new InfoController(this),
                    new SettingsController(this)
            );

            // Decides which inner controllers are registered: map and sharing with maps when Play
            // Services are available, or the spaces list and sharing without maps otherwise.
            // showHub and switchScreenToMap use the same check, so each route they open has a
            // controller.
            application.checkPlayServices();

			if (application.isPlayServicesAvailable()) {
                // register map controllers
                screenManager.registerControllers(
                        new MapScreen(this),
						new WifiShareController(this, true)
                );
			} else {
                screenManager.registerControllers(
                        new EspacesController(this),
                        new WifiShareController(this, false)
                );
			}

            actionBarDelegate.getActionBar().complete();

            AppModuleList moduleList = new AppModuleList(this);

            // The module list is passed in two separate parameter positions.
            this.applicationManager = new ApplicationManager(application, moduleList,
                    application.getServiceManager(),
                    application.getTracker(),
                    moduleList);

            InitAppManager initHandler = applicationManager.getStateStore();
            ((BaseNavigationApplication)getApplication()).setErrorHandler(initHandler);

            applicationManager.start();

            String adslPwd = application.getAdslPassword();
            if (Constants.LOG_LEVEL > 0) {
                String message = "Retrieve the password: " + adslPwd;
            }

            // super.onCreate runs last on the success path, and also on each failure path before
            // the error is reported, so it is reached even when setup throws.
            super.onCreate(savedInstanceState);
        } catch (Exception err) {
            if (Constants.LOG_LEVEL > 0) {
                String message = "Exception catched: " + err;
            }
            super.onCreate(savedInstanceState);
            reportError(err);
        } catch (OutOfMemoryError err) {
            if (Constants.LOG_LEVEL > 0) {
                String message = "OutOfMemoryError catched: " + err;
            }
            super.onCreate(savedInstanceState);
            reportError(err);
        }
    }

	/**
	 * Create the options menu if needed.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		return this.actionBarDelegate.dispatchCreateOptionsMenu(menu);
	}

	@Override
    protected void onDestroy() {
        // Teardown runs in this order: drop the screen flag, release the controllers, dismiss any
        // open rating or survey dialog, cancel the timeout, clear the app's loading dialog and
        // stop the application manager. Restoring the original crash handler and clearing
        // homeVisible come last.
        setScreenLock(false);
        wizardProvider = null;
        screenManager.releaseControllers();

		if (surveyDialog != null) {
            surveyDialog.dismiss();
            surveyDialog = null;
		}

        if (npsDialog != null) {
            npsDialog.dismiss();
            npsDialog = null;
        }

        ActivityTimeoutManager.cancelTimeout((Object) this);
        application.setLoadingDialog(null);

        applicationManager.terminate();

        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);

        homeVisible = false;

        super.onDestroy();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The screen manager gets the first chance at every key-down.
		if (screenManager.onKeyDown(keyCode, event)) {
            return true;
        }

		switch (keyCode) {

			case KeyEvent.KEYCODE_MENU:
				// Every menu key-down is consumed here. Only the repeat whose count is exactly 10
				// makes the call, so holding the key triggers it once.
				if (event.getRepeatCount() == 10) {
					SecretLookup.generateStaticTable();
				}
				return true;

			default:
				return super.onKeyDown(keyCode, event);
		}
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// A menu key-up on the first press opens the stored menu. Without a menu, or on a repeat,
		// the case falls through to default and the platform handles it.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				if (optionsMenu != null) {
					if (event.getRepeatCount() == 0) {
                        optionsMenu.open();
						return true;
					}
				}
			default:
				return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public final boolean onMenuOpened(int featureId, Menu menu) {
		return actionBarDelegate.dispatchMenuOpened(featureId) || super.onMenuOpened(featureId, menu);
	}

	/** {@inheritDoc} */
	@Override
    public void onNewIntent(Intent intent) {
        // Intents are ignored until the hub is visible. After that, the data URI's path is loaded
        // as a page with the intent's extras, so data whose path is /hub loads /hub.
        if (homeVisible) {
            final Bundle args = intent.getExtras();
            final Uri data = intent.getData();

            if (data != null) {

                String viewid = data.getPath();
                if (Constants.LOG_LEVEL >= 3) {
					String message = "loadView viewId=" + viewid;
				}
                // delegate to screen manager
                screenManager.loadView(viewid, args);            
            }
        }
    }

    @Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		return this.actionBarDelegate.dispatchOptionsItemSelected(item);	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		this.actionBarDelegate.dispatchPanelClosed(featureId);
		super.onPanelClosed(featureId, menu);
	}

	@Override
	protected void onPause() {
		this.actionBarDelegate.dispatchPause();

        // delegate to screen manager
        screenManager.pauseControllers();
		// Puts the application manager into waiting mode; onResume calls resumeModules.
		applicationManager.enableWaiting();

		if (this.keepScreenOn) {
			setScreenLock(false);
		}

		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The delegate and the screen manager are notified before the platform's onPostCreate.
		this.actionBarDelegate.dispatchPostCreate();

        // delegate to screen manager
        screenManager.onPostCreate();

		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		this.actionBarDelegate.dispatchPostResume();
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		return this.actionBarDelegate.dispatchPrepareOptionsMenu(menu);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (keepScreenOn) {
			setScreenLock(true);
		}

		// Recomputed on every resume into the static flag read by isGooglePlayServicesReady. This
		// is separate from the application's own check, which chose the controllers in onCreate.
		int servicesState = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (servicesState != ConnectionResult.SUCCESS) {
			setGooglePlayServicesStatus(false);
			if (Constants.LOG_LEVEL > 0) {
				String message = "pb with GooglePlayServices " + servicesState + " " + GooglePlayServicesUtil.getErrorString(servicesState);
			}
		} else {
			setGooglePlayServicesStatus(true);
		}

        applicationManager.resumeModules();
        screenManager.resumeControllers();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
        // The screen manager's resume and pause are tied to start and stop, not to onResume and
        // onPause. The activity timeout is cancelled on start and scheduled again on stop.
        screenManager.onResume();
        application.onContextStart(this);
        ActivityTimeoutManager.cancelTimeout(this);

        super.onStart();
    }

	@Override
	protected void onStop() {
		// clear the stored password
		application.setAdslPassword("");

		actionBarDelegate.dispatchStop();

        screenManager.onPause();
        application.onContextStop(this);
        ActivityTimeoutManager.scheduleTimeout(this);

		super.onStop();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		this.actionBarDelegate.dispatchTitleChanged(title);
		super.onTitleChanged(title, color);
	}

	@Override
	public void openOptionsMenu() {
		if (!this.actionBarDelegate.dispatchOpenOptionsMenu()) {
			super.openOptionsMenu();
		}
	}

    public final String getConnectedSsid() {
        // A null SSID from NetworkUtils becomes an empty string.
        return removeDoubleQuoteInSSID(NetworkUtils.getWifiSsid(this));
    }

    public final int getSignalLevel() {
        final WifiManager wiFiService = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wiFiService.getConnectionInfo();
        // Maps the current RSSI onto levels 0 to 4, so a very strong signal gives 4.
        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
    }

    /**
     * Removes the starting and ending double quotes.
     *
     * @param wiFiSsid the SSID
     * @return a new SSID without double quotes
     */
    private String removeDoubleQuoteInSSID(String wiFiSsid) {
        // Strips at most one leading and one trailing quote, and only while the string is longer
        // than one character. For example, a quoted Home becomes Home, but a two-quote string
        // loses its first quote and keeps the second, because by then its length is 1.
        String wiFiSsidInner = wiFiSsid;
        if (wiFiSsidInner != null) {
            if (Constants.LOG_LEVEL >= 4) {
                String message = "removeDoubleQuoteInSSID SSID=" + wiFiSsidInner;
            }
            if (wiFiSsidInner == null) {
                wiFiSsidInner = "";
            } else {
                // Remove before & after quote of the ssid.
                if (wiFiSsidInner.startsWith("\"") && wiFiSsidInner.length() > 1) {
                    wiFiSsidInner = wiFiSsidInner.substring(1);
                }
                if (wiFiSsidInner.endsWith("\"") && wiFiSsidInner.length() > 1) {
                    wiFiSsidInner = wiFiSsidInner.substring(0, wiFiSsidInner.length() - 1);
                }
            }
        } else {
            wiFiSsidInner = "";
        }
        return wiFiSsidInner;
    }

    public final void acquireWifiLock() {
        WifiManager wifiService = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Each call creates a new lock and stores it in wifiLock, so releaseWifiLock acts on the
        // most recently created lock.
        wifiLock = wifiService.createWifiLock(WifiManager.WIFI_MODE_FULL, "appWiFiLock");

        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    public final void releaseWifiLock() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

	@Override
	public final ActionBarDelegate getActionBarDelegate() {
		return this.actionBarDelegate;
	}

	@Override
	public final ActionBarHelper getActionBarHelper() {
		return this.actionBarManager;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated without a parent, so the layout gets its params from the overloads below.
		final LayoutInflater inflater = getLayoutInflater();
		final View contentView = inflater.inflate(layoutResID, null);
		setContentView(contentView);
	}

	@Override
	public void setContentView(View view) {
		// Content always fills the container in both directions.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(view, params);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		this.actionBarDelegate.setContentView(view, params);
        // The screen manager keeps the page view, which findViewById later searches.
        this.screenManager.setPageView(view);
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// When the display is rotated 270 degrees, a fixed landscape orientation is requested
		// instead of the caller's value.
		if (ScreenOrientation.getScreenOrientation(this) == android.view.Surface.ROTATION_270) {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			super.setRequestedOrientation(requestedOrientation);
		}
	}

	@Override
	public void setTitle(int id) {
		// Titles go to the delegate's action bar instead of the platform's setTitle.
		this.actionBarDelegate.getActionBar().setTitle(id);
	}

	@Override
	public void setTitle(CharSequence title) {
		this.actionBarDelegate.getActionBar().setTitle(title);
	}

    public final void closeSession() {
        // reload the hub session.
        if (sessionHandler != null) {
            // Reloads the hub session only when onCreate has created the hub controller.
            sessionHandler.reload();
        }
    }
}
