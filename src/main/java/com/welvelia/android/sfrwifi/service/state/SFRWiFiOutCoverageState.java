/*
 * Reacts to events after the SFR hotspot has been lost. Coming back in range leads to
 * stateSFRWiFiInRange, a connection event leads to the matching connected state, and a finished
 * internet check leads to stateWiFiInternetChecked. Airplane mode and Wi-Fi disabled pull the
 * machine away. A repeated out-of-coverage event has an empty handler, and failure events are only
 * traced, so getStatus keeps returning the empty message set in the constructor.
 */
package com.welvelia.android.sfrwifi.service.state;

import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.util2.Constants;

/**
 * Transition table once out of SFR WiFi coverage; a new failure message is not recorded here.
 */
public class SFRWiFiOutCoverageState implements State {
    /**
     * No handler in this class writes this Status, so its message stays the empty string from the
     * constructor.
     */
    private Status status = new Status();

    public SFRWiFiOutCoverageState() {
        status.message = "";
    }

    @Override
    public final Status getStatus() {
        return status;
    }

    @Override
    public final void onAirplaneModeEnabled(WifiStateMachine controller) {
        controller.changeState(this, WifiStateMachine.stateAirplaneModeEnabled);
    }

    @Override
    public final void onAuthentFailed(WifiStateMachine controller, String msg) {
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Transition not defined, onSFRWiFiAuthentFailed() for: " + this.toString();
        }
    }


    @Override
    public final void onAirplaneModeDisabled(WifiStateMachine controller) {

    }

    @Override
    public final void onFailedTryAnotherHotspot(WifiStateMachine controller, String msg) {
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Transition not defined, onSFRWiFiFailedTryWithAnotherHotspot() for: " + this.toString();
        }
    }

    @Override
    public final void onWiFiDisabled(WifiStateMachine controller) {
        controller.changeState(this, WifiStateMachine.stateWiFiDisabled);
    }

    @Override
    public final void onOutOfCoverage(WifiStateMachine controller) {
    }

    @Override
    public final void onInRange(WifiStateMachine controller) {
        // Back in range, the machine moves to stateSFRWiFiInRange.
        controller.changeState(this, WifiStateMachine.stateSFRWiFiInRange);
    }

    @Override
    public final void onWiFiConnected(WifiStateMachine controller) {
        // A Wi-Fi connect targets stateWiFiConnected again; changeState receives this same state
        // as target.
        controller.changeState(this, WifiStateMachine.stateWiFiConnected);
    }

    @Override
    public final void onSFRWiFiConnected(WifiStateMachine controller) {
        controller.changeState(this, WifiStateMachine.stateSFRWiFiConnected);
    }

    @Override
    public final void onAuthentifying(WifiStateMachine controller) {
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Transition not defined, onSFRWiFiAuthentifying() for: " + this.toString();
        }
    }

    @Override
    public final void onAuthentified(WifiStateMachine controller) {
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Transition not defined, onSFRWiFiAuthentified() for: " + this.toString();
        }
    }

    @Override
    public final void onAlreadyAuthentified(WifiStateMachine controller) {
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Transition not defined, onSFRWiFiAlreadyAuthentified() for: " + this.toString();
        }
    }

    @Override
    public final void onWiFiInternetChecking(WifiStateMachine controller) {
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Transition not defined, onWiFiInternetChecking() for: " + this.toString();
        }
    }

    @Override
    public final void onWiFiInternetChecked(WifiStateMachine controller) {
        // A finished internet check from here leads to stateWiFiInternetChecked.
        controller.changeState(this, WifiStateMachine.stateWiFiInternetChecked);
    }

    @Override
    public String toString() {
        return SFRWiFiOutCoverageState.class.getCanonicalName();
    }

}
