/*
 * Handles the first events the machine receives. Most events move straight to the state that
 * matches the current situation (airplane mode on or off, Wi-Fi disabled, in range, out of
 * coverage, connected) or to one of the authentified states. Failure, authentifying and
 * internet-check events only build a trace string when LOG_LEVEL is above 0 and make no controller
 * call. Because there is no constructor, getStatus returns a Status whose message is still null
 * rather than the empty string the other states start with.
 */
package com.welvelia.android.sfrwifi.service.state;

import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.util2.Constants;

/**
 * Transition table for the start state; unlike the others, status.message is left null until
 * set elsewhere.
 */
public class StartState implements State {
    /**
     * getStatus exposes this object directly, so any code that concatenates or compares its
     * message must allow for null in this state.
     */
    private Status status = new Status();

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
        // Airplane mode being disabled moves to stateWiFiDisabled.
        controller.changeState(this, WifiStateMachine.stateWiFiDisabled);
    }



    @Override
    public final void onFailedTryAnotherHotspot(WifiStateMachine controller, String msg)  {
        if (Constants.LOG_LEVEL > 0)  {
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
        // Being in range again from here leads to stateSFRWiFiInRange.
        controller.changeState(this, WifiStateMachine.stateSFRWiFiInRange);
    }

    @Override
    public final void onWiFiConnected(WifiStateMachine controller) {
        // Non-SFR connection maps to stateWiFiConnected, an SFR one to stateSFRWiFiConnected.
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
        // Same authentication targets as SFRWiFiAuthentifyingState: stateSFRWiFiAlreadyAuthentified, and
        // stateSFRWiFiAuthentified when already authentified.
        controller.changeState(this, WifiStateMachine.stateSFRWiFiAlreadyAuthentified);
    }

    @Override
    public final void onAlreadyAuthentified(WifiStateMachine controller) {
        controller.changeState(this, WifiStateMachine.stateSFRWiFiAuthentified);
    }

    @Override
    public final void onWiFiInternetChecking(WifiStateMachine controller) {
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Transition not defined, onWiFiInternetChecking() for: " + this.toString();
        }
    }

    @Override
    public final void onWiFiInternetChecked(WifiStateMachine controller) {
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Transition not defined, onWiFiInternetChecked() for: " + this.toString();
        }
    }

    @Override
    public String toString() {
        return StartState.class.getName();
    }

}
