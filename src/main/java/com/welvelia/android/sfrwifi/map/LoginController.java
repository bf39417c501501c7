/*
 * Drives the login page: it builds a login form once, fills it with the stored login, password and
 * remember-password choice, and checks and saves the credentials when the form's validate button
 * is clicked. createViewFor registers this controller as the form's validate listener and as a
 * display zone listener, so the form calls onClick and the zone manager calls onZoneChanged.
 * Validation refuses an empty login, any login that begins with "06" or "07", and any other login
 * whose password is empty. An accepted pair is written to the application object and to
 * preferences. Two watchers copy the typed text into fields as the user edits.
 */
package com.welvelia.android.sfrwifi.map;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.welvelia.android.navigation.ActivityHost;
import com.welvelia.android.navigation.Page.PageLevel;
import com.welvelia.android.navigation.ViewProvider;
import com.welvelia.android.navigation.pages.base.BasePage;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.SFRWiFiApplication;
import com.welvelia.android.sfrwifi.SFRWiFiMain;
import com.welvelia.android.sfrwifi.hub.LoginView;
import com.welvelia.android.sfrwifi.modules.ServiceStateLogger;
import com.welvelia.android.sfrwifi.util.KeyboardUtils;
import com.welvelia.android.theme.util.DisplayZoneManager.DisplayZoneListener;
import com.welvelia.android.theme.util.LayoutUtils;
import com.welvelia.android.theme.widget.SFRDialog;
import com.welvelia.android.theme.widget.SFRToast;
import com.welvelia.android.identity.Prefs;
import com.welvelia.android.task.TaskCallbacks.Cancellable;

public final class LoginController extends BasePage implements View.OnClickListener, DisplayZoneListener
{

    /**
     * Tag
     */
    protected static final String TAG = "HotspotLoginController";
    SFRDialog widget = null;
    Cancellable settings = null;
    /**
     * Latest text of the login field, written by the watcher with target 0.
     */
    private String phone = "";
    /**
     * Latest text of the password field, written by the watcher with target 1.
     */
    private String password = "";

    public LoginController(final ActivityHost aHost)
    {
        super(aHost);
    }

    @Override
    public final void onZoneChanged(final PageLevel aZone)
    {
        // Reacts only when the current path is "/login"; the inner zone gets the login title,
        // the hub zone on a tablet the app name.
        if (aZone == PageLevel.INNER && "/login".equals(((SFRWiFiMain) activity).getScreenManager().getCurrentPath()))
        {
            // Logging the view needs a built form, but the title is set either way.
            if (currentView != null)
            {
                ServiceStateLogger.logEvent((SFRWiFiApplication) app, "sfrwifi_login_mode_view", null);
            }
            activity.setTitle(R.string.sfrwifi_hub_layout_header_2_switch_2);
        }
        else if (aZone == PageLevel.HUB && LayoutUtils.isTablet(activity) && "/login".equals(((SFRWiFiMain) activity).getScreenManager().getCurrentPath()))
        {
            if (currentView != null)
            {
                ServiceStateLogger.logEvent((SFRWiFiApplication) app, "sfrwifi_login_mode_view", null);
            }
            activity.setTitle(R.string.app_name);
        }
    }

    @Override
    public final void release(final String aTag)
    {
    }

    @Override
    public final ViewProvider createViewFor(final String aTag)
    {
        LoginView loginView = (LoginView) currentView;
        // The first call builds the form, wires its listeners and registers for zone changes.
        // Later calls only reload the stored values into the existing form, so each time the page
        // is shown it holds the saved login, password and remember flag.
        if (loginView == null)
        {
            loginView = new LoginView(activity);
            loginView.setValidateListener(this);
            loginView.setHelpListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(final View aV)
                {
                    // The help link leads to the login help page.
                    app.navigateTo("/aide/aide/login");
                }
            });

            loginView.setLoginWatcher(new FieldWatcher(0));
            loginView.setPasswordWatcher(new FieldWatcher(1));

            loginView.loadData(((SFRWiFiApplication) app).getAdslLogin(), ((SFRWiFiApplication) app).getAdslPassword(), Prefs.getPersistentBoolean(activity,
                    "sfrwifi.remember_password"));

            currentView = loginView;
            ((SFRWiFiMain) activity).getScreenManager().getDisplayZoneManager().addListener(this);
        }
        else
        {
            loginView.loadData(((SFRWiFiApplication) app).getAdslLogin(), ((SFRWiFiApplication) app).getAdslPassword(), Prefs.getPersistentBoolean(activity,
                    "sfrwifi.remember_password"));
        }
        activity.setTitle(R.string.sfrwifi_hub_layout_header_2_switch_2);
        return loginView;
    }

    @Override
    public final String[] getViewIds()
    {
        return new String[]{"/login"};
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Replays the inner zone change only when "/login" is the current path, which restores the
        // login title after the activity resumes.
        if ("/login".equals(((SFRWiFiMain) activity).getScreenManager().getCurrentPath()))
        {
            onZoneChanged(PageLevel.INNER);
        }
    }

    @Override
    public final PageLevel getLevel()
    {
        return PageLevel.INNER;
    }

    /**
     * Action click pour la validation et la sauvegarde des identifiants
     */
    @Override
    public final void onClick(final View aV)
    {
        // Does nothing when there is no form. Otherwise the keyboard is hidden whether or not the
        // input passes.
        if (currentView != null)
        {
            if (currentView != null)
            {
                final View myView = currentView.getView();
                // reset keyboard
                if (myView != null)
                {
                    KeyboardUtils.hideKeyboard(myView);
                }
            }

            final boolean remember = ((LoginView) currentView).isPasswordRemembered();
            final String login = ((LoginView) currentView).getLogin();
            final String password1 = ((LoginView) currentView).getPassword();

            boolean validform;
            // The checks run in order. An empty login is refused first; then a login starting with
            // "06" or "07" is refused whatever the password; only other logins need a non-empty
            // password. For example, "0612345678" fails at the second check, "abc" with an empty
            // password shows the empty-field toast, and "abc" with "x" passes.
            if (TextUtils.isEmpty(login))
            {
                SFRToast.createToast(activity, R.string.error_identification_empty, SFRToast.LENGTH_SHORT).show();
                validform = false;
            }
            else if (!login.startsWith("06") && !login.startsWith("07"))
            {
                if (TextUtils.isEmpty(password1))
                {
                    SFRToast.createToast(activity, R.string.error_identification_empty, SFRToast.LENGTH_SHORT).show();
                    validform = false;
                }
                else
                {
                    validform = true;
                }
            }
            else
            {
                // a mobile number is refused as login
                final String errorString = activity.getString(R.string.login_error_invalid_format_phone_or_email);
                // This case is reported through the host's error display rather than as a toast.
                host.showError(0, "", errorString);
                validform = false;
            }

            // valid ?
            if (validform)
            {
                // saving
                ((SFRWiFiApplication) app).setAdslLogin(login);
                ((SFRWiFiApplication) app).setAdslPassword(password1);
                // The login is always stored in preferences. The password is stored only when
                // remember is ticked; otherwise an empty string replaces any earlier one.
                Prefs.putPersistentString(app, "sfrwifi.user_login", login);
                if (remember)
                {
                    Prefs.putIdentifiedString(app, "sfrwifi.user_password", password1);
                }
                else
                {
                    Prefs.putIdentifiedString(app, "sfrwifi.user_password", "");
                }
                // Saving the flag makes the next createViewFor load the form with the same
                // remember choice.
                Prefs.putPersistentBoolean(app, "sfrwifi.remember_password", remember);

                ((SFRWiFiMain) activity).hideLoadingIndicator();
                // On a tablet, a successful save also switches to the map screen and closes the
                // session; on other devices nothing more happens here.
                if (LayoutUtils.isTablet(activity))
                {
                    ((SFRWiFiMain) activity).switchScreenToMap();
                    ((SFRWiFiMain) activity).closeSession();
                }

            }
        }
    }

    /**
     * After each change, copies the edited field's text into phone (target 0) or password (target
     * 1); any other target is ignored. The before-change and on-change callbacks do nothing.
     */
    final class FieldWatcher implements TextWatcher
    {
        private final int target;

        public FieldWatcher(final int aTarget)
        {
            super();
            target = aTarget;
        }

        @Override
        public final void afterTextChanged(final Editable aS)
        {
            switch (target)
            {
                case 0:
                    phone = aS.toString();
                    break;
                case 1:
                    password = aS.toString();
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void beforeTextChanged(final CharSequence aS, final int aStart, final int aCount, final int aAfter)
        {
        }

        @Override
        public final void onTextChanged(final CharSequence aS, final int aStart, final int aBefore, final int aCount)
        {
        }
    }
}
