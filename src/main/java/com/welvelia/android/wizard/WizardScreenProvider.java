package com.welvelia.android.wizard;

import com.welvelia.android.init.InitHost;
import com.welvelia.android.init.InitView;
import com.welvelia.android.navigation.ActivityHost;
import com.welvelia.android.navigation.Page;
import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.navigation.pages.base.BasePage;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.SFRWiFiMain;
import com.welvelia.android.sfrwifi.modules.WifiWizard;
import com.welvelia.android.theme.status.ProgressScreen;
import com.welvelia.android.theme.status.QuitPanel;
import com.welvelia.android.util2.Constants;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides the wizard loader and dialog screens.
 */
public final class WizardScreenProvider extends BasePage implements InitHost {

    /** Reload page pending ? */
    private static AtomicBoolean reloadPending = new AtomicBoolean();

    /** Wizard loaded first ? */
    private static AtomicBoolean firstLoad = new AtomicBoolean();

    /** Lock used to ensure access to screens */
    private String screenLock = "";

    /** current loader screen */
    private WifiWizard loaderScreen = null;

    /** current dialog screen */
    private ViewProvider dialogContent = null;

    /**
     * Callbacks.
     */
    private final InitView screenCallback;

    /**
     * Constructor
     */
    public WizardScreenProvider(ActivityHost app, InitView callback) {
        super(app);
        this.screenCallback = callback;
    }

    /**
     * Clears the first-load flag.
     *
     * @return true if the flag was not set or if pid is the loader page
     */
    public static boolean shouldShowLoader(String pid) {
        // The flag is cleared on every call, so only the first caller after it was set sees false;
        // a request for the loader page itself always gets true.
        return !firstLoad.getAndSet(false) || "/wizard/loader".equals(pid);
    }

    /**
     * Mark reload page pending
     */
    public static void markReloadPending() {
        // Consumed by the next createViewFor, which then turns the app loading state on instead of
        // setting the first-load flag.
        reloadPending.getAndSet(true);
    }

    public static boolean isFirstLoadPending() {
        return firstLoad.get();
    }

    @Override
    public final ProgressScreen getProgressScreen() {
        // Creation and the read are guarded so the loader and this method never build two
        // WifiWizard instances, nor hand out one that release has just dropped.
        synchronized (screenLock) {
            if (loaderScreen == null) {
                loaderScreen = new WifiWizard(activity);
            }
            return loaderScreen;
        }
    }

    @Override
    public final void showView(final ViewProvider dialog) {
        // Navigation and the loader stop touch views, so the whole switch runs on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The loader is stopped before history is cleared so the dialog replaces it rather
                // than stacking on top of it.
                if (loaderScreen != null) {
                    loaderScreen.stop();
                }
                dialogContent = dialog;
                app.clearHistory();
                app.navigateTo("/wizard/dialog");
            }
        });
    }

    @Override
    public final void release(String newPageId) {
        int logLevel = Constants.ZERO;
        // Releasing under the lock keeps a concurrent getProgressScreen from handing out a
        // released loader.
        synchronized (screenLock) {
            if (loaderScreen != null) {
                loaderScreen.release();
                loaderScreen = null;
            }
        }
        dialogContent = null;

        currentView = null;
    }

    @Override
    public final ViewProvider createViewFor(String pid) {

        if (Constants.ZERO >= 4) {
            String message = "buildSFRScreen..." + pid;
        }

        currentView = null;

        // A dialog page with no pending content yields a null view and skips the dismiss
        // callback.
        if (pid.equals("/wizard/dialog")) {
            if (dialogContent != null) {
                activity.setTitle(app.getText(R.string.app_name));
                currentView = dialogContent;
                if (screenCallback != null) {
                    screenCallback.dismissDialog();
                }
            }
        } else if (pid.equals("/wizard/loader")) {
            activity.setTitle(app.getText(R.string.app_name));
            synchronized (screenLock) {
                if (loaderScreen == null) {
                    loaderScreen = new WifiWizard(activity);
                }
            }
            currentView = loaderScreen;
        }

        // Exactly one of the two paths runs per view creation: a pending reload is consumed here,
        // otherwise the first-load flag is set for shouldShowLoader.
        if (reloadPending.getAndSet(false)) {
            int logLevel = Constants.ZERO;
            ((SFRWiFiMain) activity).setLoading(true);
        } else {
            firstLoad.getAndSet(true);
        }

        return currentView;
    }

    @Override
    public final QuitPanel getQuitPanel() {
        int logLevel = Constants.ZERO;
        return new QuitPanel(activity);
    }

    @Override
    public final String[] getViewIds() {
        final ArrayList<String> results = new ArrayList<String>();
        results.add("/wizard/loader");
        results.add("/wizard/dialog");

        // Order is loader first, then dialog.
        return results.toArray(new String[0]);
    }

    /**
     * @return the page level
     */
    @Override
    public final Page.PageLevel getLevel() {
        return Page.PageLevel.INNER;
    }

}
