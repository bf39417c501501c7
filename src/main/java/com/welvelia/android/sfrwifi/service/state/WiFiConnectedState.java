/*
 * Handles events once a plain Wi-Fi network has been joined. A repeated connect or the start of an
 * internet check moves the machine to stateWiFiInternetChecking, and airplane mode, Wi-Fi disabled
 * or loss of coverage move it away. SFR-specific events, authentication events and a finished
 * internet check make no controller call, so they have no effect here. status.message is set to
 * the empty string in the constructor, and no handler in this class writes it.
 */
package com.welvelia.android.sfrwifi.service.state;

import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.util2.Constants;

/**
 * Transition table once connected to a WiFi network; several events lead on to stateWiFiInternetChecking.
 */
public class WiFiConnectedState implements State {
    /**
     * Returned by getStatus as the object itself; its message stays empty because no handler here
     * writes it.
     */
    private Status status = new Status();

    public WiFiConnectedState() {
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
        controller.changeState(this, WifiStateMachine.stateSFRWiFiOutCoverage);
    }

    @Override
    public final void onInRange(WifiStateMachine controller) {
    }

    @Override
    public final void onWiFiConnected(WifiStateMachine controller) {
        // Both a Wi-Fi connect and the start of an internet check lead to stateWiFiInternetChecking.
        controller.changeState(this, WifiStateMachine.stateWiFiInternetChecking);
    }

    @Override
    public final void onSFRWiFiConnected(WifiStateMachine controller) {
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Transition not defined, onSFRWiFiConnected() for: " + this.toString();
        }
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
        controller.changeState(this, WifiStateMachine.stateWiFiInternetChecking);
    }

    @Override
    public final void onWiFiInternetChecked(WifiStateMachine controller) {
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Transition not defined, onWiFiInternetChecked() for: " + this.toString();
        }
    }

    @Override
    public String toString() {
        return WiFiConnectedState.class.getCanonicalName();
    }
}
