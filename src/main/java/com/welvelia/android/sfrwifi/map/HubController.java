/*
 * Drives the hub page: it builds the hub panel when first asked, attaches a banner to the panel's
 * banner view and keeps at most one banner request going at a time. The pending flag is the shared
 * state: refresh sets it before it makes a request, the banner callbacks set or clear it, and
 * leaving the hub zone or creating a new banner resets it. Zone changes from the display zone
 * manager resume or suspend the panel; entering the hub also logs a hub view and refreshes the
 * banner. Pause suspends the panel and resume replays the hub zone change, while release and reset
 * drop the panel so that the next createViewFor builds a new one.
 */
package com.welvelia.android.sfrwifi.map;

import android.util.DisplayMetrics;
import android.view.View;

import com.welvelia.android.banner.AbstractBanner;
import com.welvelia.android.banner.BannerListener;
import com.welvelia.android.banner.BannerView;
import com.welvelia.android.navigation.ActivityHost;
import com.welvelia.android.navigation.Page.PageLevel;
import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.navigation.pages.base.BasePage;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.SFRWiFiApplication;
import com.welvelia.android.sfrwifi.SFRWiFiMain;
import com.welvelia.android.sfrwifi.hub.HubPanel;
import com.welvelia.android.sfrwifi.modules.ServiceStateLogger;
import com.welvelia.android.theme.util.DisplayZoneManager.DisplayZoneListener;
import com.welvelia.android.theme.util.LayoutUtils;
import com.welvelia.android.theme.util.SplashScreen;

public class HubController extends BasePage implements DisplayZoneListener
{
    /**
     * Tag
     */
    protected static final String TAG = HubController.class.getSimpleName();

    /**
     * Banner bound to the panel's banner view. It stays null until createViewFor finds that view
     * and becomes null again after release, and while it is null refresh does nothing.
     */
    BannerView banner = null;

    /**
     * Callbacks like the ones refresh passes, except that hiding leaves the flag alone: a shown
     * banner marks a request as pending, and a click opens the action through the application
     * object.
     */
    BannerListener listener = new BannerListener()
    {
        @Override
        public final void onShown()
        {
            pending = true;
        }

        @Override
        public final void onClick(final String aAction)
        {
            ((SFRWiFiApplication) app).openPubLink(aAction);
        }

        @Override
        public final void onHidden()
        {
        }
    };

    /**
     * True while a banner request is outstanding or a banner is on screen, so that refresh does
     * not stack requests.
     */
    private boolean pending = false;

    public HubController(final ActivityHost aHost)
    {
        super(aHost);
    }

    /**
     * Asks the banner for new content unless a request is already outstanding. The flag is set
     * before the dispatch, so a second call that arrives before any callback is ignored.
     */
    public final void refresh()
    {
        if (banner != null)
        {
            // request a new banner only when none is already pending
            if (!pending)
            {
                pending = true;
                banner.dispatchAction("935", new BannerListener()
                {
                    @Override
                    public final void onShown()
                    {
                        pending = true;
                    }

                    @Override
                    public final void onClick(final String aAction)
                    {
                        ((SFRWiFiApplication) app).openPubLink(aAction);
                    }

                    @Override
                    public final void onHidden()
                    {
                        // Clearing the flag on hide lets the next refresh, for example on the next
                        // entry into the hub zone, make a new request.
                        pending = false;
                    }
                });
            }
        }
    }

    @Override
    public final void onZoneChanged(final PageLevel aZone)
    {
        // Entering the hub zone resumes the panel and refreshes the banner, and any other zone
        // suspends it. Both branches need a panel, so nothing happens before createViewFor has
        // run.
        if (aZone == PageLevel.HUB)
        {
            if (currentView != null)
            {
                ServiceStateLogger.logEvent((SFRWiFiApplication) app, "sfrwifi_hub_view", null);
                ((HubPanel) currentView).resume();
                activity.setTitle(R.string.app_name);
                refresh();
            }

        }
        else
        {
            if (currentView != null)
            {
                // Because the flag is cleared here, the next return to the hub requests a fresh
                // banner even if no hide callback came.
                pending = false;
                ((HubPanel) currentView).suspend();
            }
        }
    }

    /**
     * Drops the banner and detaches the panel. After this, refresh does nothing until
     * createViewFor builds a new panel and banner.
     */
    @Override
    public final void release(final String aTag)
    {
        if (banner != null)
        {
            banner = null;
        }
        if (currentView != null)
        {
            ((HubPanel) currentView).detach();
            currentView = null;
        }
    }

    @Override
    public final ViewProvider createViewFor(final String aTag)
    {
        ServiceStateLogger.logEvent((SFRWiFiApplication) app, "sfrwifi_hub_view", null);
        activity.setTitle(R.string.app_name);

        HubPanel hub = (HubPanel) currentView;
        // The panel is built, and the zone listener registered, only when no panel exists yet;
        // otherwise the existing panel is reused.
        if (hub == null)
        {
            hub = new HubPanel(activity);
            currentView = hub;
            ((SFRWiFiMain) activity).getScreenManager().getDisplayZoneManager().addListener(this);
        }

        if (hub != null)
        {
            final View bannerView = hub.getBannerView();
            if (bannerView != null)
            {
                bannerView.setVisibility(View.VISIBLE);
                // A new banner is built on every call that finds a banner view, and it replaces
                // any earlier one.
                banner = new BannerView(activity, ((SFRWiFiApplication) app).getAdLoader(), ((SFRWiFiApplication) app).getTracker(), bannerView);
                // The new banner has no request yet, whatever the earlier one had pending.
                pending = false;

                final DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                // The banner width is the screen width minus 30 pixels, so a 1080-pixel-wide
                // screen gives 1050; the second argument is 0.
                final int screenWidth = displayMetrics.widthPixels;
                ((AbstractBanner) banner).setScreenSize(screenWidth - 30, 0);
            }
        }

        activity.setTitle(R.string.app_name);

        // Runs after the new banner exists and pending has been cleared, so every view creation
        // that found a banner view makes a banner request.
        refresh();

        SplashScreen.hideSplash(activity);
        return hub;
    }

    /**
     * Needs a panel from createViewFor; if currentView is null the cast call throws a
     * NullPointerException.
     */
    public final void reload()
    {
        ((HubPanel) currentView).triggerAction();
    }

    @Override
    public final String[] getViewIds()
    {
        return new String[]{"/hub"};
    }

    /**
     * Suspends and forgets the panel before the base reset, so the next createViewFor builds a
     * fresh one.
     */
    @Override
    public final void reset()
    {
        if (currentView != null)
        {
            ((HubPanel) currentView).suspend();
            currentView = null;
        }
        super.reset();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // On resume, replays the hub zone change when the hub is the current path or on a tablet.
        if ("/hub".equals(((SFRWiFiMain) activity).getScreenManager().getCurrentPath()) || LayoutUtils.isTablet(activity))
        {
            onZoneChanged(PageLevel.HUB);
        }
    }

    /**
     * Suspends the panel but leaves the pending flag alone; onResume brings the panel back through
     * onZoneChanged.
     */
    @Override
    public final void onPause()
    {
        super.onPause();
        if (currentView != null)
        {
            ((HubPanel) currentView).suspend();
        }
    }

    @Override
    public final PageLevel getLevel()
    {
        return PageLevel.HUB;
    }

}
