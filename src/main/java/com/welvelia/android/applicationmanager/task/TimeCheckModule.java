package com.welvelia.android.applicationmanager.task;

import com.welvelia.android.appmanager.module.EventName;
import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.appmanager.module.ModuleException;
import com.welvelia.android.appmanager.module.ModuleName;
import com.welvelia.android.appmanager.module.ModuleResult;
import com.welvelia.android.alert.prefs.SeaPreferences;

/**
 * Compare le timestamp du serveur (a partir du manifest) avecc la date du
 * device. Si la difference > 10 minutes alors on notifie l'utilisateur. Si le
 * serveur n'a pas de date alors on considere que l'heure est correcte.
 */
public final class TimeCheckModule extends Module {

    /**
     * Fired with the absolute drift when the device clock is judged wrong.
     */
    public static final EventName badTimeEvent = new EventName("BAD_TIME");
    public static final ModuleName badTimeContinueEvent = new ModuleName(
            "BAD_TIME_BUT_DON_T_CARE_AND_CONTINUE");
    private long serverTime;
    private long deviceTime;
    private long timeDrift;
    private boolean timeValid;

    @Override
    public final void handleEvent(ModuleName event, Object... data) {
        // Whatever the event, signalAll releases the wait begun in execute.
        super.handleEvent(event, data);
        // On signale l'autorisation de continuer l'execution
        signalAll();
    }

    @Override
    public final boolean checkPreconditions() throws ModuleException {

        // Variable drapeau pour le cas ou le module Upgrade n'est pas disponible
        boolean throwMissingModuleException = false;

        try {
            // On recupere le module Upgrade
            UpgradeModule upgradeModule = (UpgradeModule) super.getAppManager()
                    .getModule(UpgradeModule.class);

            ModuleResult upgradeModuleResult;

            // Recuperation de son resultat
            upgradeModuleResult = upgradeModule.getResult();

            if (upgradeModuleResult.getCode() != ModuleResult.ResultCode.OK) {
                // La condition d'acces n'est pas satisfaite
                return false;
            }
        } catch (NoClassDefFoundError ncdfex) {
            // Le module Upgrade n'est pas disponible : on se rabat sur le
            // module de compatibilite
            throwMissingModuleException = true;
        }

        if (throwMissingModuleException) {

            ModuleResult appManagerCompatibilityModuleResult;

            // Recuperation du module de verification de la compatibilite de
            // l'Application Manager
            AppManagerCompatibilityModule appManagerCompatibilityModule = (AppManagerCompatibilityModule) super.getAppManager()
                    .getModule(AppManagerCompatibilityModule.class);

            // Recuperation de son resultat
            appManagerCompatibilityModuleResult = appManagerCompatibilityModule.getResult();
            if (appManagerCompatibilityModuleResult.getCode() != ModuleResult.ResultCode.OK) {
                // La condition d'acces n'est pas satisfaite
                return false;
            }
        }

        // Also required because initialize dereferences the init response without a null check.
        return getAppManager().getStateStore().getResponse() != null;
    }

    @Override
    public final void initialize() {

        // Recuperation du timestamp contenu dans le manifest
        this.serverTime = getAppManager().getStateStore().getResponse().serverTimestamp;
        // Recuperation du timestamp correspondant e la date courante
        this.deviceTime = getAppManager().getStateStore().getResponse().deviceTimestamp;
    }

    @Override
    public final void execute() {

        // La diff entre le serveur et le device
        this.timeDrift = (this.serverTime - this.deviceTime);
        // The signed delta is stored before the threshold test, so it is persisted even when the
        // time is accepted.
        SeaPreferences.setTimestampDelta(getAppManager().getContext(), timeDrift);

        // L'heure est incorrecte si la diff > 600s et que le serveur a fourni
        // une date
        if (Math.abs(this.timeDrift) > 600 && this.serverTime != 0) {
            this.timeValid = false;
        } else {
            this.timeValid = true;
        }

        // Reached when the drift check failed, since timeValid is false in that case.
        if (!this.timeValid) {
            getAppManager().getTracker().trackEvent("app_mgr", "bad_time", String.valueOf(this.timeDrift));
            // On averti les listeners qu'il y a un probleme d'heure
            fireEvent(badTimeEvent, Long.valueOf(Math.abs(this.timeDrift)));
            // On attend l'autorisation de continuer l'execution
            awaitSignal();
        }
    }

    @Override
    public final void complete() {
        // Rien e realiser dans ce module
    }

    protected TimeCheckModule() {
        super(null, 0, null, null);
    }
}
