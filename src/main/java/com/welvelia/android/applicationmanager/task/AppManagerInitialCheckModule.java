package com.welvelia.android.applicationmanager.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.welvelia.android.appmanager.module.Module;
import com.welvelia.android.appmanager.module.ModuleException;
import com.welvelia.android.appmanager.module.ModuleListener;
import com.welvelia.android.appmanager.util.AppManagerPreferences;
import com.welvelia.android.compat.feature.FeatureChecks;
import com.welvelia.android.tracking.session.storage.SessionHelper;
import com.welvelia.android.util.network.NetworkUtils;
import com.welvelia.android.identity.Prefs;

/**
 * Module qui verifie certaines informations en debut de lancement d'Application Manager
 *
 */
final public class AppManagerInitialCheckModule extends Module {

    /** Flag indiquant que le Manager a deja ete utilise avant l'instanciation du LaunchInfo */
    private boolean wasLaunched;

    /** Information relative au device */
    private SimCardState simState;

    /** Flag indiquant que le Manager a deja ete utilise */
    private boolean isLaunched;

    /** Flag indiquant un changement de version */
    private boolean versionChanged;

    /** Derniere version de l'Application Manager utilisee */
    private String lastUsedVersion;

    /** Version courante de l'Appplication Manager */
    private String currentVersion;

    /**
     * Constructeur public
     *
     * @param appManagerId identifiant de l'Application Manager
     * @param moduleListener le listener associe au module
     */
    public AppManagerInitialCheckModule(final String appManagerId,
                                        final ModuleListener moduleListener) {
        super(ModuleId.APP_MANAGER_INITIAL_CHECK_MODULE, 1, appManagerId, moduleListener);
    }

    @Override
    public final boolean checkPreconditions() throws ModuleException {
        // Dans ce module, aucune pre condition n'est requise
        return true;
    }

    @Override
    public final void initialize() {
        // Rien a faire pour cette initialisation
    }

    @Override
    public final void execute() {
        // Verification de la pr\u00e9sence d'une puce SIM

        Context context = this.getAppManager().getContext();
        boolean hasTelephony = FeatureChecks.hasTelephony(context);

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        String mSimcardId;
        if (telephonyManager != null) {
            // Fallback ids, in order: a ready SIM with no serial, a device without telephony, no
            // SIM inserted, then a generic fake id.
            mSimcardId = telephonyManager.getSimSerialNumber();

            if (mSimcardId == null) {
                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    mSimcardId = "fake-sim-serial-number";
                }
            }
            if (mSimcardId == null && !hasTelephony) {
                // non telephony device
                mSimcardId = "fake-sim-serial-number-no-telephony-support";
            }
            if (mSimcardId == null && hasTelephony
                && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                // non sim card inserted
                mSimcardId = "fake-sim-serial-number-no-sim-inserted";
            }
            if (mSimcardId == null) {
                mSimcardId = "fake-sim-serial-number";
            }
        } else {
            mSimcardId = "fake-sim-serial-number-no-telephony-service";
        }

        // on va recupere l'ID deja inscrit
        String formerValue = Prefs.getString(context,
                "com.welvelia.android.applicationmanagersim.card.id", null);

        // Recuperation du flag indiquant que l'application a ete lancee au
        // moins une fois
        boolean hasBeenLaunched =
                Prefs.getBoolean(context, "com.welvelia.android.applicationmanagerhas.been.launched",
                        false);
        // Creation de l'object simState
        SimCardState simState = new SimCardState();

        // First launch or no stored id: a reset is always requested.
        if (!hasBeenLaunched || formerValue == null) {
            // L'application n'a jamais ete lancee ou aucun ID n'est enregistre
            simState.valid = true;
            simState.serial = mSimcardId;

            // Le device n'a jamais lance l'App Manager
            simState.reset = true;

            simState.fakeSerial = true;
        } else if (formerValue.equals(mSimcardId)) {
            // Cas normal : l'ID enregistre (formerValue) et l'ID courant
            // (mSimcardId) sont identiques
            simState.valid = true;
            simState.serial = mSimcardId;
            simState.reset = false;
            simState.fakeSerial = false;
        } else if (mSimcardId != null && mSimcardId.equals(
                "fake-sim-serial-number")) {
            // Pas de numero de serie exploitable : on garde l'ID factice sans
            // reinitialisation
            simState.valid = true;
            simState.serial = "fake-sim-serial-number";
            simState.reset = false;
            simState.fakeSerial = false;
        } else if (formerValue.equals("fake-sim-serial-number") && mSimcardId != null
                && !(mSimcardId.equals("fake-sim-serial-number"))) {
            // Un vrai numero remplace l'ID factice enregistre : on met a jour
            // la valeur et on reinitialise
            simState.valid = true;
            simState.serial = mSimcardId;
            simState.reset = true;
            simState.fakeSerial = true;

        } else if (NetworkUtils.isAirplaneMode(context)) {
            // Mode avion : on conserve l'ID enregistre
            simState.valid = true;
            simState.serial = formerValue;
            simState.reset = false;
            simState.fakeSerial = false;

        } else {
            // La carte SIM a change : reinitialisation
            simState.valid = true;
            simState.serial = mSimcardId;
            simState.reset = true;
            simState.fakeSerial = true;
        }
        this.simState = simState;

        // Recuperation de la valeur du flag indiquant que l'appli a deja ete
        // lance
        this.isLaunched = Prefs.getBoolean(this.getAppManager().getContext(),
                "com.welvelia.android.applicationmanagerhas.been.launched", false);

        // wasLaunched is never assigned in this class, so this clear depends on it being set
        // elsewhere.
        if (this.wasLaunched && this.isLaunched) {
            // L'Application Manager a deja ete lancee, donc on ne procede pas e
            // une reinitialisation
            this.simState.reset = false;
        }

        // Transmission de l'etat de la carte SIM a l'Application Manager
        this.getAppManager().setLaunchInfo(this.simState);

        // recup de la version e partir du manifest (packagemanager)
        try {

            this.currentVersion =
                    getAppManager()
                            .getContext()
                            .getPackageManager()
                            .getPackageInfo(this.getAppManager().getContext().getPackageName(), 0)
                            .versionName;

            // On effectue la comparaison avec la version enregistree dans les
            // Preferences
            Context versionContext = this.getAppManager().getContext();
            String version = this.currentVersion;
            String previousVersion = Prefs.getString(versionContext,
                    "com.welvelia.android.applicationmanagerlast.used.version", null);
            // Written before comparing, so the previous value must be read first; a version change
            // also clears the optional-popup counter.
            if (version != null) {
                Prefs.putString(versionContext,
                        "com.welvelia.android.applicationmanagerlast.used.version", version);
                if (!version.equals(previousVersion)) {
                    Prefs.removeKeys(versionContext,
                            new String[]{"com.welvelia.android.applicationmanagernb.optional.popup"});
                }
            }
            this.lastUsedVersion = previousVersion;
            // Blocks only when a previous version existed, so a first install is not blocked.
            if (this.lastUsedVersion != null && !this.lastUsedVersion.equals(this.currentVersion)) {

                // On force l'Application Manager a se bloquer
                Prefs.putBoolean(this.getAppManager().getContext(),
                        "com.welvelia.android.applicationmanageris.application.blocked", true);

                this.versionChanged = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // RAS
        }

        // Si l'application a ete reinitialisee
        if (this.simState.reset) {
            // On desactive le login dans les preferences car il faut forcer un
            // login
            AppManagerPreferences.setLoginEnabled(this.getAppManager().getContext(), false);
            // On sauve la version courante pour eviter de se bloquer
            AppManagerPreferences.saveLastUsedVersion(this.getAppManager().getContext(),
                    this.currentVersion);
        }

        if (this.versionChanged) {
            // Si l'appli a change de version, on efface les sessions
            SessionHelper.clearSessions(this.getAppManager().getContext());
            SessionHelper.clearElements(this.getAppManager().getContext());
        }
    }

    @Override
    public final void complete() {
        // RAS
    }

    /*************************************************
     * Requestors
     *************************************************/

    /**
     * Requestor pour obtenir le flag indiquant un updgrade de version
     *
     * @return le drapeau indiquant si la version a change
     */
    public final boolean isVersionChanged() {
        return this.versionChanged;
    }

    /**
     * Requestor pour obtenir l'information indiquant si le device a deja ete lance
     *
     * @return le flag indiquant si le device a deja ete lance
     */
    public final boolean isLaunched() {
        return this.isLaunched;
    }

    /**
     * Requestor pour obtenir la derniere version lancee
     *
     * @return identifiant de la derniere version lancee
     */
    public final String getLastUsedVersion() {
        return this.lastUsedVersion;
    }

    /**
     * Requestor pour obtenir la version du device qui est chargee
     *
     * @return identifiant de la version qui est chargee
     */
    public final String getCurrentVersion() {
        return this.currentVersion;
    }

    /**
     * Requestor pour obtenir le drapeau indiquant la reinitialisation the l'application
     *
     * @return le drapeau indiquant la reinitialisation
     */
    public final boolean isReset() {
        return this.simState.reset;
    }

    /**
     * Fonction pour forcer le reset
     */
    public final void forceReset() {
        // Needs execute to have run first; before that, simState is null.
        this.simState.reset = true;
        this.simState.fakeSerial = true;
    }
}
