/*
 * Reacts to events while an SFR hotspot is in range but not yet joined. The two connection events
 * choose between stateWiFiConnected and stateSFRWiFiConnected, and airplane mode, Wi-Fi disabled
 * or leaving coverage move the machine away. Authentication and internet-check events are not
 * acted upon here. An authentication failure only records its text in this state's Status, which
 * getStatus returns as the same shared object.
 */
package com.welvelia.android.sfrwifi.service.state;

import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.util2.Constants;

/**
 * Same transitions as SFRWiFiFailedTryWithAnotherHotspotState, so a change to one table likely needs the matching change
 * here.
 */
public class SFRWiFiInRangeState implements State {

    /**
     * Holds the empty string from the constructor until onAuthentFailed stores a message. Nothing
     * in this class resets it, so an old failure text stays visible after later events.
     */
    private Status status = new Status();

    public SFRWiFiInRangeState() {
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
        // The text is recorded without any controller call, so the machine stays in this state
        // while the message becomes readable through getStatus.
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
        // The trace says undefined, yet the next line still changes state to
        // stateSFRWiFiOutCoverage.
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Transition not defined, onSFRWiFiOutCoverage() for: " + this.toString();
        }
        controller.changeState(this, WifiStateMachine.stateSFRWiFiOutCoverage);
    }

    @Override
    public final void onInRange(WifiStateMachine controller) {
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Test for 1.0.1, onSFRWiFiInRange() for: " + this.toString();
        }
    }

    @Override
    public final void onWiFiConnected(WifiStateMachine controller) {
        // Non-SFR connection goes to stateWiFiConnected.
        controller.changeState(this, WifiStateMachine.stateWiFiConnected);
    }

    @Override
    public final void onSFRWiFiConnected(WifiStateMachine controller) {
        // An SFR connection goes to stateSFRWiFiConnected.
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
        return SFRWiFiInRangeState.class.getCanonicalName();
    }
}
