package com.welvelia.android.sfrwifi.ui.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welvelia.android.navigation.ActivityHost;
import com.welvelia.android.navigation.Page.PageLevel;
import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.navigation.pages.base.BasePage;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.SFRWiFiMain;
import com.welvelia.android.sfrwifi.hub.GooglePlayUnavailableView;
import com.welvelia.android.theme.util.DisplayZoneManager.DisplayZoneListener;

/**
 * Page shown in place of the map when Google Play services are unavailable: it tells the user so
 * and links to the store page of Google Play services.
 */
public final class EspacesController extends BasePage implements View.OnClickListener, DisplayZoneListener
{

    /**
     * Tag
     */
    protected static final String TAG = "EspacesController";

    public EspacesController(final ActivityHost aHost)
    {
        super(aHost);
    }

    @Override
    public final void onZoneChanged(final PageLevel aZone)
    {
        // Back on the inner zone while "/espaces" is current, the page title is restored.
        if (aZone == PageLevel.INNER && "/espaces".equals(((SFRWiFiMain) activity).getScreenManager().getCurrentPath()))
        {
            activity.setTitle(R.string.sfrwifi_hub_layout_header_3_switch_1);
        }
    }

    @Override
    public final void release(final String aTag)
    {
    }

    @Override
    public final ViewProvider createViewFor(final String aTag)
    {
        // currentView keeps the view between calls. The cast holds because this page stores only a
        // GooglePlayUnavailableView there.
        GooglePlayUnavailableView unavailableView = (GooglePlayUnavailableView) currentView;
        // The view is created once and reused.
        if (unavailableView == null)
        {
            unavailableView = new GooglePlayUnavailableView(activity);
            unavailableView.setIntroText(R.string.google_play_services_unavailable);
            unavailableView.setConfirmText(R.string.google_play_services_install);
            // This page sets itself only as the confirm button's listener, so onClick does not
            // check which view was clicked.
            unavailableView.setConfirmListener(this);
            // The view is stored and the zone listener is added only when the view is first built,
            // so the listener is registered once per page instance.
            currentView = unavailableView;
            ((SFRWiFiMain) activity).getScreenManager().getDisplayZoneManager().addListener(this);
        }
        // The title is set on every call, including when the existing view is reused.
        activity.setTitle(R.string.sfrwifi_hub_layout_header_3_switch_1);
        return unavailableView;
    }

    @Override
    public final String[] getViewIds()
    {
        // This is the only path the page serves. onZoneChanged compares against the same string.
        return new String[]{"/espaces"};
    }

    @Override
    public final PageLevel getLevel()
    {
        return PageLevel.INNER;
    }

    /**
     * Opens the store page of Google Play services, in the store app when one handles market links
     * and on the web otherwise.
     */
    @Override
    public final void onClick(final View aV)
    {
        try
        {
            // The market: scheme needs a store app. Without one, startActivity throws
            // ActivityNotFoundException and the web page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.google.android.gms")));
        }
        catch (ActivityNotFoundException ex)
        {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms")));
        }
    }
}
