package com.welvelia.android.sfrwifi.modules;

import android.app.Activity;

import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.sfrwifi.R;
import com.welvelia.android.theme.status.ProgressScreen;

/**
 * Implementation of the Wifi Wizard
 *
 */
public final class WifiWizard extends ProgressScreen {


    public WifiWizard(Activity context) {
        super(context);
    }

    /**
     * Steps of the progress screen: the base network and compatibility steps,
     * then the application module step
     */
    @Override
    public ProgressStep[] getSteps() {
        // The third step is bound to APPLICATION_MODULE, the same id the AGS init module registers
        // with, so its progress drives this step.
        return new ProgressStep[] {
                networkStep,
                compatibilityStep,
                new ProgressStep(Module.ModuleId.APPLICATION_MODULE, R.drawable.theme_wizard_wifi_on, R.drawable.theme_wizard_wifi_off, R.string.step_activation_appli)
        };
    }

}
