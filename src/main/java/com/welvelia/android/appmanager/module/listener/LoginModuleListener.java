/*
 * Decides, when the initial check module finishes, whether the app manager becomes active and
 * whether stored credentials must be wiped after a version change.
 */
package com.welvelia.android.appmanager.module.listener;

import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.applicationmanager.task.AppManagerInitialCheckModule;
import com.welvelia.android.appmanager.util.AppManagerPreferences;

public abstract class LoginModuleListener
extends DefaultModuleListener
{
    
    
    public abstract void onLoginChecked(final boolean badVersion);
    
    
    /**
     * Vérifie les crédentials après un changement de version
     * 
     * @return true si les crédentials doivent être réinitialisés, sinon faux
     */
    public abstract boolean checkCredentials(String lastUsedVersion, String currentVersion);
    
    
    @Override
    public final void onModuleEnd(final Module module) {
        // Only works when attached to an AppManagerInitialCheckModule; any other module makes this
        // cast throw.
        final AppManagerInitialCheckModule initialCheckModule = (AppManagerInitialCheckModule) module;
        // Computed before forceReset, so a reset forced below for a version change is not reported
        // as a bad version.
        final boolean isBadVersion = initialCheckModule.isReset() && initialCheckModule.isLaunched();
        if (initialCheckModule.isVersionChanged()
                && checkCredentials(initialCheckModule.getLastUsedVersion(), initialCheckModule.getCurrentVersion())) {
            initialCheckModule.forceReset();
            // clear login & password
            AppManagerPreferences.setLoginEnabled(module.getAppManager().getContext(), false);
            // all is OK, so store current version
            AppManagerPreferences.saveLastUsedVersion(module.getAppManager().getContext(), initialCheckModule.getCurrentVersion());
        }
        // Reads the reset flag again, so a reset forced above also activates the manager and
        // triggers onLoginChecked.
        if (initialCheckModule.isReset()) {
            module.getAppManager().setActive(true);
            onLoginChecked(isBadVersion);
        } else {
            module.getAppManager().setActive(false);
        }
    }
    
}
