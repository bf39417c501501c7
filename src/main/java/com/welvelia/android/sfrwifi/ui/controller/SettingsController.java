package com.welvelia.android.sfrwifi.ui.controller;

import android.view.View;

import com.welvelia.android.identity.Prefs;
import com.welvelia.android.navigation.ActivityHost;
import com.welvelia.android.navigation.Page.PageLevel;
import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.navigation.pages.base.BasePage;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.hub.HelpPrefsView;

/**
 * Preferences page: help links, and the auto-locate choice the map reads from the
 * "sfrwifi.enable_location" preference.
 */
public final class SettingsController extends BasePage implements View.OnClickListener
{

    /**
     * Tag
     */
    protected static final String TAG = "SettingsController";

    public SettingsController(final ActivityHost aHost)
    {
        super(aHost);
    }

    @Override
    public final void release(final String aTag)
    {
    }

    @Override
    public final ViewProvider createViewFor(final String aTag)
    {
        // The view is created once and kept in currentView, and onClick reads it from there.
        HelpPrefsView prefsView = (HelpPrefsView) currentView;
        if (prefsView == null)
        {
            prefsView = new HelpPrefsView(activity);
            prefsView.setHelpListener(this);
            currentView = prefsView;
        }
        // The checkbox follows the stored choice, which the map's location dialog may have changed.
        prefsView.setAutoLocateEnabled(Prefs.getBoolean(activity, "sfrwifi.enable_location", false));
        activity.setTitle(R.string.menu_help_home_prefs);
        return prefsView;
    }

    @Override
    public final String[] getViewIds()
    {
        return new String[]{"/aide/prefs"};
    }

    @Override
    public final PageLevel getLevel()
    {
        return PageLevel.OUTER;
    }

    /**
     * The auto-locate checkbox stores its state, a click on its row toggles it, and a help link
     * opens the page named by its tag.
     */
    @Override
    public final void onClick(final View aV)
    {
        // Clicks come only from the view built in createViewFor, which stores it in currentView
        // first.
        final HelpPrefsView prefsView = (HelpPrefsView) currentView;
        if (aV.getId() == R.id.layout_help_autolocate_checkbox)
        {
            // The checkbox has already toggled itself when the click arrives, so its current state
            // is the one stored.
            Prefs.putBoolean(activity, "sfrwifi.enable_location", prefsView.isAutoLocateEnabled());
        }
        else if (aV.getId() == R.id.layout_help_autolocate_link)
        {
            // A click on the row does not change the box, so the row toggles it here before the
            // new state is stored.
            prefsView.setAutoLocateEnabled(!prefsView.isAutoLocateEnabled());
            Prefs.putBoolean(activity, "sfrwifi.enable_location", prefsView.isAutoLocateEnabled());
        }
        else if (aV.getTag() instanceof String)
        {
            // Any other view with a String tag is a help link, and the tag is the path to open.
            // Views with no String tag are ignored.
            app.navigateTo((String) aV.getTag());
        }
    }
}
