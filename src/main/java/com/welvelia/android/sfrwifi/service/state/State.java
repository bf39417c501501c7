package com.welvelia.android.sfrwifi.service.state;

import com.welvelia.android.sfrwifi.service.WifiStateMachine;

/**
 * State des opérations d'authentification : état en cours, transitions possibles avec les événements.
 */
public interface State {

    /**
     * Mutable holder shared by reference: callers of getStatus see later writes to message without
     * re-fetching.
     */
    final class Status {
        public String message = null;
    }

    /**
     * Each implementation returns its own single Status instance, never a copy.
     */
    Status getStatus();

    /**
     * Every implementation but AirplaneModeEnabledState and NotStartedState routes onAirplaneModeEnabled to stateAirplaneModeEnabled.
     */
    void onAirplaneModeEnabled(WifiStateMachine controller);

    void onAuthentFailed(WifiStateMachine controller, String msg);

    // Etat pour gérer le cas ou le user coupe l'avion
    void onAirplaneModeDisabled(WifiStateMachine controller);

    void onFailedTryAnotherHotspot(WifiStateMachine controller, String msg);

    void onWiFiDisabled(WifiStateMachine controller);

    void onOutOfCoverage(WifiStateMachine controller);

    void onInRange(WifiStateMachine controller);

    void onWiFiConnected(WifiStateMachine controller);

    void onSFRWiFiConnected(WifiStateMachine controller);

    void onAuthentifying(WifiStateMachine controller);

    void onAuthentified(WifiStateMachine controller);

    void onAlreadyAuthentified(WifiStateMachine controller);

    void onWiFiInternetChecking(WifiStateMachine controller);

    void onWiFiInternetChecked(WifiStateMachine controller);

}
