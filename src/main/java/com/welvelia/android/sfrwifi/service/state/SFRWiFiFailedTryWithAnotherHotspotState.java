/*
 * Reacts to events after an attempt has been steered to another hotspot. Wi-Fi or SFR connection
 * events move the machine to the matching connected state, and airplane mode, Wi-Fi disabled or
 * loss of coverage pull it away. An authentication failure records its text in this state's Status
 * but calls neither changeState nor forceState, so the machine stays here. The remaining events
 * either build a trace string when LOG_LEVEL is above 0 or do nothing, again without a transition.
 */
package com.welvelia.android.sfrwifi.service.state;

import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.util2.Constants;

/**
 * Transition table after a failed try with another hotspot; SFRWiFiInRangeState has the same transitions.
 */
public class SFRWiFiFailedTryWithAnotherHotspotState implements State {

    /**
     * Starts with an empty message. onAuthentFailed is the only handler here that writes it, and
     * each later failure replaces the earlier text.
     */
    private Status status = new Status();

    public SFRWiFiFailedTryWithAnotherHotspotState() {
        status.message = "";
    }

    @Override
    public final Status getStatus() {
        // Hands out the live object, so a message set later by onAuthentFailed is also visible to
        // anyone holding an earlier result.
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
        // The failure text is kept even though no transition follows, so getStatus reports it
        // while the machine remains in this state.
        status.message = msg;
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
        // The trace text calls this transition undefined, but the changeState call below still
        // moves the machine to stateSFRWiFiOutCoverage; the call decides the behaviour.
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Transition not defined, onSFRWiFiOutCoverage() for: " + this.toString();
        }
        controller.changeState(this, WifiStateMachine.stateSFRWiFiOutCoverage);
    }

    @Override
    public final void onInRange(WifiStateMachine controller) {
        if (Constants.LOG_LEVEL > 0) {
            // Trace only; an in-range event does not change state.
            String trace = "[STATE]"+"Test for 1.0.1, onSFRWiFiInRange() for: " + this.toString();
        }
    }

    @Override
    public final void onWiFiConnected(WifiStateMachine controller) {
        // A plain Wi-Fi connection leads to stateWiFiConnected, while onSFRWiFiConnected goes on
        // to stateSFRWiFiConnected.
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
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Transition not defined, onWiFiInternetChecked() for: " + this.toString();
        }
    }

    @Override
    public String toString() {
        return SFRWiFiFailedTryWithAnotherHotspotState.class.getCanonicalName();
    }


}
