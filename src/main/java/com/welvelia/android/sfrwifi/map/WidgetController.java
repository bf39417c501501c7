/*
 * Drives the widget page: it builds its view once, registers for display zone changes and sets the
 * widget title whenever the view is asked for. Zone changes, and a resume while "/widget" is
 * current, log a widget view and set the title. The inner zone gives the widget title, the hub
 * zone on a tablet gives the app name, and nothing happens when another path is current.
 */
package com.welvelia.android.sfrwifi.map;

import com.welvelia.android.navigation.ActivityHost;
import com.welvelia.android.navigation.Page.PageLevel;
import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.navigation.pages.base.BasePage;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.SFRWiFiApplication;
import com.welvelia.android.sfrwifi.SFRWiFiMain;
import com.welvelia.android.sfrwifi.hub.WidgetView;
import com.welvelia.android.sfrwifi.modules.ServiceStateLogger;
import com.welvelia.android.theme.util.DisplayZoneManager.DisplayZoneListener;
import com.welvelia.android.theme.util.LayoutUtils;

public final class WidgetController extends BasePage implements DisplayZoneListener
{

	/**
	 * Tag
	 */
	protected static final String TAG = "HotspotWidgetController";

	public WidgetController(final ActivityHost aHost)
	{
		super(aHost);
	}

	@Override
	public final void onZoneChanged(final PageLevel aZone)
	{
		// Both branches need "/widget" to be the current path, and the hub branch also needs a
		// tablet. Logging needs a built view, but the title is set either way.
		if (aZone == PageLevel.INNER
				&& "/widget".equals(((SFRWiFiMain) activity).getScreenManager()
						.getCurrentPath()))
		{
			if (currentView != null)
			{
				ServiceStateLogger.logEvent((SFRWiFiApplication) app,
						"sfrwifi_widget_mode_view", null);
			}
			activity.setTitle(R.string.sfrwifi_hub_layout_header_3_switch_2);
		} else if (aZone == PageLevel.HUB
				&& LayoutUtils.isTablet(activity)
				&& "/widget".equals(((SFRWiFiMain) activity).getScreenManager()
						.getCurrentPath()))
		{
			if (currentView != null)
			{
				ServiceStateLogger.logEvent((SFRWiFiApplication) app,
						"sfrwifi_widget_mode_view", null);
			}
			activity.setTitle(R.string.app_name);
		}
	}

	/**
	 * Release keeps the view, so a later createViewFor returns the same instance.
	 */
	@Override
	public final void release(final String aTag)
	{
	}

	@Override
	public final ViewProvider createViewFor(final String aTag)
	{
		WidgetView widgetView = (WidgetView) currentView;
		// The view is built, and the zone listener registered, only on the first call. Later calls
		// return the same view and only reset the title.
		if (widgetView == null)
		{
			widgetView = new WidgetView(activity);
			currentView = widgetView;
			((SFRWiFiMain) activity).getScreenManager().getDisplayZoneManager().addListener(this);
		}
		activity.setTitle(R.string.sfrwifi_hub_layout_header_3_switch_2);
		return widgetView;
	}

	@Override
	public final String[] getViewIds()
	{
		return new String[]
		{ "/widget" };
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// On resume, replays the inner zone change when "/widget" is current, restoring the widget
		// title.
		if ("/widget".equals(((SFRWiFiMain) activity).getScreenManager().getCurrentPath()))
		{
			onZoneChanged(PageLevel.INNER);
		}
	}

	@Override
	public final PageLevel getLevel()
	{
		// Reports the inner level, which is the zone onResume replays.
		return PageLevel.INNER;
	}

}
