package com.welvelia.android.theme.actionbar;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welvelia.android.theme.actionbar.internal.view.menu.ActionMenu;
import com.welvelia.android.theme.actionbar.internal.view.menu.ActionMenuItem;

/**
 * Gives an activity the action bar calls of the theme. The platform's own action bar does the
 * work: it shows the title, the indeterminate progress, the options menu with its overflow and the
 * home button. The menu is handed to the activity when it implements OnCreateMenuListener, and the
 * selected items when it implements OnMenuItemSelectedListener.
 */
public final class ActionBarDelegate {
    /**
     * Builds the options menu.
     */
    public interface OnCreateMenuListener {
        boolean setupOverflowMenu(ActionMenu menu);
    }

    /**
     * Handles a selected menu item, the home button included (android.R.id.home).
     */
    public interface OnMenuItemSelectedListener {
        boolean handleMenuItemSelected(ActionMenuItem item);
    }

    private final Activity activity;

    /**
     * There is one Bar per delegate, and getActionBar always returns that instance.
     */
    private final Bar actionBar = new Bar();

    private final ActionMenu menu;

    private ActionBarDelegate(final Activity activity) {
        this.activity = activity;
        // The menu lives as long as the delegate, so the items ActionMenu remembers as shown
        // survive each rebuild of the platform menu.
        this.menu = new ActionMenu(activity);
    }

    /**
     * Only keeps the activity, so it can be called from a field initializer, before the activity
     * has a window.
     */
    public static ActionBarDelegate wrap(final Activity activity) {
        return new ActionBarDelegate(activity);
    }

    /**
     * Must be called before the content is set.
     */
    public boolean requestFeature(final int featureId) {
        // Window.requestFeature throws an AndroidRuntimeException once the content has been set.
        return activity.getWindow().requestFeature(featureId);
    }

    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        // This goes to the window and skips Activity.setContentView, so Bar.prepare must run first
        // to build the action bar.
        activity.getWindow().setContentView(view, params);
    }

    public void addContentView(final View view, final ViewGroup.LayoutParams params) {
        activity.getWindow().addContentView(view, params);
    }

    /**
     * Shows or hides the indeterminate progress of the action bar (feature
     * Window.FEATURE_INDETERMINATE_PROGRESS, requested through requestFeature).
     */
    @SuppressWarnings("deprecation")
    public void setProgressBarVisible(final boolean visible) {
        // The platform call is deprecated, hence the suppressed warning.
        activity.setProgressBarIndeterminateVisibility(visible);
    }

    public Bar getActionBar() {
        return actionBar;
    }

    public boolean dispatchCreateOptionsMenu(final Menu platformMenu) {
        if (activity instanceof OnCreateMenuListener) {
            // With no listener, the menu is not built and false keeps the options menu from
            // showing.
            return menu.build(platformMenu, (OnCreateMenuListener) activity);
        }
        return false;
    }

    public boolean dispatchPrepareOptionsMenu(final Menu platformMenu) {
        // This always returns true. Visibility is set by the build and by ActionMenu, and false
        // would keep the menu from showing.
        return true;
    }

    public boolean dispatchOptionsItemSelected(final MenuItem item) {
        if (activity instanceof OnMenuItemSelectedListener) {
            // Each selection wraps the item anew without the ActionMenu, so a setVisible call on
            // it is not remembered across builds.
            return ((OnMenuItemSelectedListener) activity).handleMenuItemSelected(new ActionMenuItem(item));
        }
        // Returning false lets the platform's default handling run.
        return false;
    }

    /**
     * The activity overrides invalidateOptionsMenu with this call, so the window's menu is
     * invalidated here.
     */
    public void dispatchInvalidateOptionsMenu() {
        // Only the options panel is invalidated. Rebuilding it calls dispatchCreateOptionsMenu
        // again.
        activity.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    // The platform's action bar and menus handle the following events themselves: the calls
    // return false, or do nothing, so that the activity's own handling runs.

    public boolean dispatchOpenOptionsMenu() {
        return false;
    }

    public boolean dispatchCloseOptionsMenu() {
        return false;
    }

    public boolean dispatchMenuOpened(final int featureId) {
        return false;
    }

    public void dispatchPanelClosed(final int featureId) {
    }

    public boolean dispatchKeyEvent(final KeyEvent event) {
        return false;
    }

    public void dispatchConfigurationChanged(final Configuration newConfig) {
    }

    public void dispatchTitleChanged(final CharSequence title) {
    }

    public void dispatchPostCreate() {
    }

    public void dispatchPostResume() {
    }

    public void dispatchPause() {
    }

    public void dispatchStop() {
    }

    /**
     * The platform action bar of the activity, seen through the calls the activity makes.
     */
    public final class Bar {
        /**
         * Called before the content is set. The activity sets its content through the window
         * directly (see setContentView), so its action bar is built here, as
         * Activity.setContentView would do.
         */
        public void prepare() {
            // The returned bar is not needed. The call itself installs the window decor with its
            // action bar.
            activity.getActionBar();
        }

        /**
         * Called once the activity is set up: the options menu is built for it at once (an
         * invalidation would build it on the next frame, after the activity has shown its items).
         */
        public void complete() {
            activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0);
        }

        /**
         * Hides the title until the next setTitle.
         */
        public void hideTitle() {
            final android.app.ActionBar bar = activity.getActionBar();
            // The bar is null when the activity has no action bar, and then the title calls do
            // nothing.
            if (bar != null) {
                bar.setDisplayShowTitleEnabled(false);
            }
        }

        public void setTitle(final int resId) {
            setTitle(activity.getText(resId));
        }

        public void setTitle(final CharSequence title) {
            final android.app.ActionBar bar = activity.getActionBar();
            if (bar != null) {
                bar.setTitle(title);
                // Title display is turned back on here, which undoes hideTitle.
                bar.setDisplayShowTitleEnabled(true);
            }
        }
    }
}
