package com.welvelia.android.theme.actionbar;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Drives the home button of the activity's action bar for the bezel layout.
 */
public final class ActionBarHelper {
    private final HomeButton homeButton;

    public ActionBarHelper(final Activity activity) {
        // The home button is created with the helper, and getHomeButton always returns that same
        // instance.
        this.homeButton = new HomeButton(activity);
    }

    /**
     * The bezel layout holds the behind view itself. With a layout behind the pages, the home
     * button has somewhere to lead, so it is made clickable.
     */
    public void setBehindLayout(final int layoutId) {
        final ActionBar bar = homeButton.activity.getActionBar();
        // The bar is null when the activity has no action bar, and then nothing changes.
        if (bar != null) {
            // A layout id of 0 means there is no behind layout, so the home button is made
            // unclickable.
            bar.setHomeButtonEnabled(layoutId != 0);
        }
    }

    public HomeButton getHomeButton() {
        return homeButton;
    }

    /**
     * The home button of the platform action bar; a tap on it reaches the activity as the
     * android.R.id.home menu item.
     */
    public static final class HomeButton {
        private final Activity activity;

        HomeButton(final Activity activity) {
            this.activity = activity;
        }

        /**
         * Shows or hides the up indicator next to the home button.
         */
        public void setUpIndicatorShown(final boolean shown) {
            final ActionBar bar = activity.getActionBar();
            // With no action bar, the up indicator call does nothing.
            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(shown);
            }
        }
    }
}
