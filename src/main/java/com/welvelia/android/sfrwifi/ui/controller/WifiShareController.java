package com.welvelia.android.sfrwifi.ui.controller;

import com.welvelia.android.navigation.ActivityHost;
import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.navigation.pages.base.BasePage;

/**
 * Controller registered with the map controllers, told whether Google Play services are
 * available. It claims no path, so it builds no view.
 */
public final class WifiShareController extends BasePage
{

    /**
     * Tag
     */
    protected static final String TAG = "WifiShareController";

    public WifiShareController(final ActivityHost aHost, final boolean aPlayServices)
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
        // No view is returned for any tag, which matches the empty id list.
        return null;
    }

    @Override
    public final String[] getViewIds()
    {
        // The array is empty rather than null, so the page claims no path.
        return new String[0];
    }
}
