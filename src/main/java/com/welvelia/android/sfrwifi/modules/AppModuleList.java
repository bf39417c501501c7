/*
 * Gives the application manager the app's startup setup: package and version names read from the
 * parent activity, a key looked up once when the class loads, a non-blocking mode, and an ordered
 * list of startup modules. createModules builds that list in four steps: a first-run and upgrade
 * check whose listener can wipe stored preferences, a compatibility check, an NPS check, and the
 * AGS credential module. The last three get handlers built from this presenter and the given
 * manager. The activity passed to the constructor fills both superclass arguments and is the
 * context for every resource, package and preference call.
 */
package com.welvelia.android.sfrwifi.modules;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welvelia.android.appmanager.ApplicationManager;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.appmanager.module.ModuleFactory;
import com.welvelia.android.appmanager.module.listener.LoginModuleListener;
import com.welvelia.android.applicationmanager.task.AppManagerCompatibilityModule;
import com.welvelia.android.applicationmanager.task.AppManagerInitialCheckModule;
import com.welvelia.android.applicationmanager.task.NpsCompatibilityModule;
import com.welvelia.android.init.AbstractInitPresenter;
import com.welvelia.android.init.handlers.InitEventHandler;
import com.welvelia.android.init.handlers.NpsResultHandler;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.sfrwifi.SFRWiFiMain;
import com.welvelia.android.sfrwifi.modules.ags.AgsInitModule;
import com.welvelia.android.sfrwifi.init.error.InitErrorListener;
import com.welvelia.android.sfrwifi.util.SecretLookup;
import com.welvelia.android.util2.AppVersion;
import com.welvelia.android.util2.Constants;
import com.welvelia.android.identity.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the module factory on top of the init presenter base, so the handlers created in
 * createModules receive this object as their presenter.
 */
public final class AppModuleList extends AbstractInitPresenter implements ModuleFactory {
	/** App manager key */
	private static final String appManagerKey = SecretLookup.lookup("APP_MANAGER_KEY");
	/** Parent activity */
	private final SFRWiFiMain mainActivity;
	/** Application name */
	private final String appName;

	public AppModuleList(SFRWiFiMain parent) {
		super(parent,parent);

		// Keep track of the parent
		this.mainActivity = parent;

		// Set app name from resource
		this.appName = this.mainActivity.getResources().getString(R.string.app_name);

	}

	@Override
	public String getPackageName() {
		return mainActivity.getPackageName();
	}

	@Override
	public List<Module> createModules(ApplicationManager appManager) {

		// A new list is built on each call, and its order follows the add calls below: initial
		// check, compatibility, NPS, then AGS.
		List<Module> modules = new ArrayList<Module>();

		// Check modules
		modules.add(new AppManagerInitialCheckModule(mainActivity.getString(R.string.module_label_preliminary_check),new LoginModuleListener() {

			@Override
			public void onLoginChecked(boolean firstLaunch) {

				if (Constants.LOG_LEVEL >= 4) {
					String message = "****** onFirstLaunch("+firstLaunch+")";
				}

				// When firstLaunch is true, all preferences are cleared through Prefs; otherwise
				// the callback does nothing.
				if (firstLaunch) {
					Prefs.clearAll(mainActivity);
				}
			}

			@Override
			public boolean checkCredentials(String installedVersion,String lastVersion) {

				if (Constants.LOG_LEVEL >= 4) {
					String message = "****** onNewVersion("+installedVersion+", "+lastVersion+")";
				}

				// Both version strings are parsed so that their major and minor fields can be
				// compared numerically.
				AppVersion installedAppVersion = new AppVersion(installedVersion);
				AppVersion lastAppVersion = new AppVersion(lastVersion);

				// A major or minor version change resets the whole configuration
				if (installedAppVersion.major < lastAppVersion.major || installedAppVersion.minor < lastAppVersion.minor) {
					// Example: installed 3.1 against last 3.2 gives minor 1 < 2, so preferences
					// are cleared and true is returned; 3.2 against 3.2 falls through to false.
					Prefs.clearAll(mainActivity);
					return true;
				}

				// Only major and minor are compared here, so versions equal in both keep their
				// preferences.
				return false;
			}
		}));
			// Test incompatibility softwares
		modules.add(new AppManagerCompatibilityModule(mainActivity.getString(R.string.module_label_terminal_version_check),
					new InitEventHandler(this, appManager)));
					
			// NPS compatibility module
		modules.add(new NpsCompatibilityModule(mainActivity.getString(R.string.module_label_terminal_version_check),
					new NpsResultHandler(this, appManager)));
					
		// Its owner listener is an InitErrorListener built from this presenter and the manager,
		// the same pairing used by the two handlers above.
		modules.add(new AgsInitModule(mainActivity.getString(R.string.module_title_sfrwifi_init),new InitErrorListener(this,appManager)));

		// Return module list
		return modules;
	}

	@Override
	public BlockingMode getBlockingMode() {
    	return BlockingMode.NOT_BLOCKING_FOR_INIT_APP_RESULT;
	}

	@Override
	public String getAppManagerKey() {
		return appManagerKey;
	}

	@Override
	public String getVersionName() {
    	String versionName = null;

		// If the package manager cannot find this app's own package, the catch leaves versionName
		// unset and the method returns null.
		try {
			PackageInfo pi = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(),0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The version name stays null
		}

		return versionName;
	}




}
