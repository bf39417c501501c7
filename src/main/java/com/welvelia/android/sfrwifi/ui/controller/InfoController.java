package com.welvelia.android.sfrwifi.ui.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.welvelia.android.navigation.ActivityHost;
import com.welvelia.android.navigation.Page.PageLevel;
import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.navigation.pages.base.BasePage;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.SFRWiFiApplication;
import com.welvelia.android.sfrwifi.hub.GooglePlayLicenseView;
import com.welvelia.android.theme.view.FooterView;

/**
 * Information pages of the help menu: "/aide/version" shows the version and, with Google Play
 * services, their licence; "/aide/aide" and its sub-paths (such as "/aide/aide/login") show the
 * help text of their topic.
 */
public final class InfoController extends BasePage
{

    /**
     * Tag
     */
    protected static final String TAG = "InfoController";

    public InfoController(final ActivityHost aHost)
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
        // A new view is built on every call, since one controller serves several paths.
        final ScrollView scroll = new ScrollView(activity);
        final LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);

        // This is an exact match. Every other tag takes the help branch, "/aide/aide" and its
        // sub-paths included.
        if ("/aide/version".equals(aTag))
        {
            activity.setTitle(R.string.menu_help_home_about);
            // The licence text comes from Google Play services, so the licence view is added only
            // when they are available.
            if (((SFRWiFiApplication) app).isPlayServicesAvailable())
            {
                final GooglePlayLicenseView licenseView = new GooglePlayLicenseView(activity);
                licenseView.setDescription(GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(activity));
                content.addView(licenseView.getView());
            }
            final FooterView footer = new FooterView(activity);
            footer.showVersion();
            content.addView(footer.getView());
        }
        else
        {
            activity.setTitle(R.string.menu_help_home_help);
            // The view is inflated with content as its parent so it gets that parent's layout
            // params, but it is not attached (false). It is added below.
            final TextView text = (TextView) LayoutInflater.from(activity).inflate(R.layout.sfrwifi_help_text, content, false);
            // The login form's help has its own text; every other topic shows the general help.
            text.setText("/aide/aide/login".equals(aTag) ? R.string.help_login_text : R.string.help_text);
            content.addView(text);
        }

        // The provider only returns the scroll view built above. The view is not kept in
        // currentView.
        return new ViewProvider()
        {
            @Override
            public View getView()
            {
                return scroll;
            }
        };
    }

    @Override
    public final String[] getViewIds()
    {
        // The login help has no entry of its own here. createViewFor tells it apart by its full
        // tag.
        return new String[]{"/aide/version", "/aide/aide"};
    }

    @Override
    public final PageLevel getLevel()
    {
        return PageLevel.OUTER;
    }
}
