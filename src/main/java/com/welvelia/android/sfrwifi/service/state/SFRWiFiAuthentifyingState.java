/*
 * Reacts to events while authentication is in progress. Each handler either asks the
 * WifiStateMachine to move from this instance to one of its static target states, or makes no
 * controller call and so leaves the machine where it is. The two failure handlers first store the
 * incoming text in this state's own Status and then call forceState. getStatus hands back that
 * same Status object. Authentication results lead to the authentified targets, while airplane
 * mode, Wi-Fi disabled and loss of coverage pull the machine out of authentication.
 */
package com.welvelia.android.sfrwifi.service.state;

import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.util2.Constants;

/**
 * Transition table while authentifying; events with no transition only build a trace string
 * and leave the state unchanged.
 */
public class SFRWiFiAuthentifyingState implements State {
    /**
     * Created once per instance and never replaced in this class, so every caller of getStatus
     * shares and can change this one object; its message starts as the empty string set by the
     * constructor.
     */
    private Status status = new Status();

    public SFRWiFiAuthentifyingState() {
        status.message = "";
    }

    @Override
    public final Status getStatus() {
        if (Constants.LOG_LEVEL >= 4) {
            String trace = "[STATE]"+"getStateStatus() "+status;
        }
        return status;
    }

    @Override
    public final void onAirplaneModeEnabled(WifiStateMachine controller) {
        controller.changeState(this, WifiStateMachine.stateAirplaneModeEnabled);
    }

    @Override
    public final void onAuthentFailed(WifiStateMachine controller, String msg) {
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"onSFRWiFiAuthentFailed() Error: " + msg;
        }
        // The message is written before forceState runs, so it is already set when the controller
        // switches. It goes into this instance's Status, not into the Status of the target state.
        status.message = msg;
        // The failure handlers use forceState, while every other transition in this class goes
        // through changeState.
        controller.forceState(this, WifiStateMachine.stateSFRWiFiAuthentFailed);
    }

    @Override
    public final void onAirplaneModeDisabled(WifiStateMachine controller) {
        // No controller call is made, so this event leaves the machine in this state; the same
        // holds for every handler here that only builds a trace.
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Transition not defined, onAirplaneModeDisabled() for: " + this.toString();
        }
    }

    @Override
    public final void onFailedTryAnotherHotspot(WifiStateMachine controller, String msg) {
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"onSFRWiFiFailedTryWithAnotherHotspot() Error: " + msg;
        }
        // Same order as onAuthentFailed: the message is saved first, then forceState moves the
        // machine to stateSFRWiFiFailedTryWithAnotherHotspot.
        status.message = msg;
        controller.forceState(this, WifiStateMachine.stateSFRWiFiFailedTryWithAnotherHotspot);
    }

    @Override
    public final void onWiFiDisabled(WifiStateMachine controller) {
        controller.changeState(this, WifiStateMachine.stateWiFiDisabled);
    }

    @Override
    public final void onOutOfCoverage(WifiStateMachine controller) {
        // Out-of-coverage leads to stateSFRWiFiOutCoverage, the same target used by most states
        // here.
        controller.changeState(this, WifiStateMachine.stateSFRWiFiOutCoverage);
    }

    @Override
    public final void onInRange(WifiStateMachine controller) {
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Transition not defined, onSFRWiFiInRange() for: " + this.toString();
        }
    }

    @Override
    public final void onWiFiConnected(WifiStateMachine controller) {
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Transition not defined, onWiFiConnected() for: " + this.toString();
        }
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
        // onAuthentified targets stateSFRWiFiAlreadyAuthentified, while onAlreadyAuthentified and
        // onWiFiInternetChecked target stateSFRWiFiAuthentified; StartState uses the same pairing,
        // so change both classes together.
        controller.changeState(this, WifiStateMachine.stateSFRWiFiAlreadyAuthentified);
    }

    @Override
    public final void onAlreadyAuthentified(WifiStateMachine controller) {
        // Both onAlreadyAuthentified and onWiFiInternetChecked end in stateSFRWiFiAuthentified.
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
        controller.changeState(this, WifiStateMachine.stateSFRWiFiAuthentified);
    }

    @Override
    public String toString() {
        // Canonical name identifies the state in traces; StartState uses getName instead.
        return SFRWiFiAuthentifyingState.class.getCanonicalName();
    }

}
