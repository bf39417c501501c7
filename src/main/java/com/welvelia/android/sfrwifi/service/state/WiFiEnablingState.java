/*
 * Handles machine events while WiFi is enabling, as a State implementation that WifiStateMachine
 * calls with itself as argument. Five events lead out: airplane mode enabled, loss of coverage,
 * coming in range and the two connection callbacks. Each calls stateMachine.changeState with this
 * instance as the source and a static target on WifiStateMachine. Authentication, internet-check
 * and failure events leave the state in place and build a "Transition not defined" text only when
 * Constants.VERBOOSE_MODE is above zero. The one Status object is made per instance and returned
 * by getStatus.
 */
package com.welvelia.android.sfrwifi.service.state;

import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.util2.Constants;

/**
 * WiFi enabling state of the WiFi state machine.
 */
public class WiFiEnablingState implements State {

	/**
	 * Created once per instance and never reassigned; getStatus always returns this object.
	 */
	private Status info = new Status(); // last info

	public WiFiEnablingState(){
		// Sets the message before any getStatus call can reach the object.
		info.message = "";
	}

	@Override
	public final Status getStatus() { return info; }
	
	/**
	 * Airplane mode enabled resets to stateAirplaneModeEnabled from any state.
	 */
	@Override
	public final void onAirplaneModeEnabled(WifiStateMachine stateMachine) {
		stateMachine.changeState(this, WifiStateMachine.stateAirplaneModeEnabled);
	}

	@Override
	public final void onAuthentFailed(WifiStateMachine stateMachine, String reason) {
		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onSFRWiFiAuthentFailed() for: "+this.toString();
		}		
	}

	@Override
	public final void onAirplaneModeDisabled(WifiStateMachine stateMachine) {

		// The text here is built on every call, with no verbose check, and no transition follows.
		String msg = "[STATE]Transition not defined, onAirplaneModeDisabled() for: "+this.toString();

	}
	
	@Override
	public final void onFailedTryAnotherHotspot(WifiStateMachine stateMachine, String reason) {
		
		// The reason argument is not read, so null or any other value leads to the same outcome:
		// the state stays.
		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onSFRWiFiFailedTryWithAnotherHotspot() for: "+this.toString();
		}		
	}

	/**
	 * WiFi disabled during enabling is ignored, with no text and no change of state.
	 */
	@Override
	public final void onWiFiDisabled(WifiStateMachine stateMachine) {
	
	}

	
	
	/**
	 * Loss of coverage moves to stateAirplaneModeDisabling.
	 */
	@Override
	public final void onOutOfCoverage(WifiStateMachine stateMachine) {
		stateMachine.changeState(this, WifiStateMachine.stateAirplaneModeDisabling);
	}
	
	/**
	 * Coming in range while WiFi is enabling moves to stateSFRWiFiAlreadyAuthentified.
	 */
	@Override
	public final void onInRange(WifiStateMachine stateMachine) {
		// Like every transition in this class, this passes this state as the source and a static
		// field of WifiStateMachine as the target.
		stateMachine.changeState(this, WifiStateMachine.stateSFRWiFiAlreadyAuthentified);
	}
	
	/**
	 * A plain WiFi connection while WiFi is enabling builds the undefined-transition message in verbose
	 * mode, yet still moves to stateWiFiConnected.
	 */
	@Override
	public final void onWiFiConnected(WifiStateMachine stateMachine) {
		
		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onWiFiConnected() for: "+this.toString();
		}		
		// The change comes after the verbose block, so the transition happens at every verbosity
		// level.
		stateMachine.changeState(this, WifiStateMachine.stateWiFiConnected);

	}

	/**
	 * A WiFi connection reported by onSFRWiFiConnected goes on to stateSFRWiFiConnected; the verbose
	 * message is built before the change.
	 */
	@Override
	public final void onSFRWiFiConnected(WifiStateMachine stateMachine) {
		
		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onSFRWiFiConnected() for: "+this.toString();
		}		
		stateMachine.changeState(this, WifiStateMachine.stateSFRWiFiConnected);
	}

	@Override
	public final void onAuthentifying(WifiStateMachine stateMachine) {

		// From here to toString, no callback calls changeState, so authentication and
		// internet-check events keep the machine in this state.
		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onSFRWiFiAuthentifying() for: "+this.toString();
		}		
		
	}

	@Override
	public final void onAuthentified(WifiStateMachine stateMachine) {

		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onSFRWiFiAuthentified() for: "+this.toString();
		}		
		
	}

	@Override
	public final void onAlreadyAuthentified(WifiStateMachine stateMachine) {
		
		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onSFRWiFiAlreadyAuthentified() for: "+this.toString();
		}		
		
	}

	@Override
	public final void onWiFiInternetChecking(WifiStateMachine stateMachine) {

		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onWiFiInternetChecking() for: "+this.toString();
		}		
		
	}

	@Override
	public final void onWiFiInternetChecked(WifiStateMachine stateMachine) {

		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onWiFiInternetChecked() for: "+this.toString();
		}		
		
	}

	@Override
	public String toString() {
		// Returns the fully qualified class name, which is what each message's "for:" part ends
		// with.
		return WiFiEnablingState.class.getCanonicalName();
	}
}
