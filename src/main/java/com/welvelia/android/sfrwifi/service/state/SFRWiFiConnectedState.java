/*
 * Handles events once the device is on an SFR hotspot. From here the machine can move on to
 * authentication, be pulled away by airplane mode, Wi-Fi disabled or loss of coverage, or jump to
 * the failed-authentication state. An authentication failure is the one case that stores text in
 * this state's Status and calls forceState; every other transition goes through changeState with
 * this instance as the source. Events with no transition make no controller call: some build a
 * trace string when Constants.LOG_LEVEL is above 0, and others have an empty body.
 */
package com.welvelia.android.sfrwifi.service.state;

import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.util2.Constants;

/**
 * Transition table once connected to an SFR WiFi hotspot; most events only trace and keep this
 * state.
 */
public class SFRWiFiConnectedState implements State {

    /**
     * Shared with callers through getStatus. Its message stays empty until onAuthentFailed
     * overwrites it with the failure text, and nothing in this class clears it afterwards.
     */
    private Status status = new Status();

    public SFRWiFiConnectedState() {
        status.message = "";
    }

    @Override
    public final Status getStatus() {
        // Returns the same mutable Status on every call, not a copy.
        return status;
    }

    @Override
    public final void onAirplaneModeEnabled(WifiStateMachine controller) {
        controller.changeState(this, WifiStateMachine.stateAirplaneModeEnabled);
    }

    @Override
    public final void onAuthentFailed(WifiStateMachine controller, String msg) {
        // Unlike SFRWiFiFailedTryWithAnotherHotspotState and SFRWiFiInRangeState, a failure here both records the message and
        // forces a transition.
        status.message = msg;
        controller.forceState(this, WifiStateMachine.stateSFRWiFiAuthentFailed);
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
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"TEST - Possible WORKAROUND: " + this.toString();
        }
    }

    @Override
    public final void onWiFiConnected(WifiStateMachine controller) {
        // Both trace strings depend on the same LOG_LEVEL check, and neither branch calls the
        // controller, so a repeated Wi-Fi connect keeps this state.
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Transition not defined, onWiFiConnected() for: " + this.toString();
        }
        if (Constants.LOG_LEVEL > 0) {
            String trace = "[STATE]"+"Modification for 1.0.1 - onWiFiConnected() for: " + this.toString();
        }
    }

    @Override
    public final void onSFRWiFiConnected(WifiStateMachine controller) {

    }

    @Override
    public final void onAuthentifying(WifiStateMachine controller) {
        // An authentifying event moves to stateSFRWiFiAuthentifying.
        controller.changeState(this, WifiStateMachine.stateSFRWiFiAuthentifying);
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
        return SFRWiFiConnectedState.class.getCanonicalName();
    }
}
