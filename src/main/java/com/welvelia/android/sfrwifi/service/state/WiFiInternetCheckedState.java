/*
 * Handles machine events once the internet check has finished, as a State implementation driven by
 * WifiStateMachine. Five events move on through stateMachine.changeState, each with this instance
 * as the source: airplane mode enabled, WiFi disabled, loss of coverage, and the two connection
 * callbacks. The connection callbacks lead to stateWiFiConnected and stateSFRWiFiConnected. The
 * other events, a second internet-check result among them, leave the state unchanged and only
 * build a "Transition not defined" text when Constants.VERBOOSE_MODE is above zero. Each instance
 * keeps a single Status, exposed by getStatus.
 */
package com.welvelia.android.sfrwifi.service.state;

import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.util2.Constants;

/**
 * Internet checked state of the WiFi state machine.
 */
public class WiFiInternetCheckedState implements State {

	/**
	 * Made once per instance and never reassigned, so every getStatus call returns this one
	 * object.
	 */
	private Status info = new Status(); // last info

	public WiFiInternetCheckedState(){
		// Sets the message before the Status can be handed out.
		info.message = "";
	}

	@Override
	public final Status getStatus() { return info; }
	
	/**
	 * Airplane mode enabled always returns to stateAirplaneModeEnabled.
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
		// Leaving airplane mode causes no transition here; the machine stays in this state.
		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onAirplaneModeDisabled() for: "+this.toString();
		}		
	}
	
	@Override
	public final void onFailedTryAnotherHotspot(WifiStateMachine stateMachine, String reason) {
		
		// The reason argument is not read, so null or any other value has the same effect: no
		// transition.
		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onSFRWiFiFailedTryWithAnotherHotspot() for: "+this.toString();
		}		
	}

	/**
	 * WiFi disabled from this state moves on to stateWiFiDisabled.
	 */
	@Override
	public final void onWiFiDisabled(WifiStateMachine stateMachine) {
		stateMachine.changeState(this, WifiStateMachine.stateWiFiDisabled);
	}

	
	
	/**
	 * Loss of coverage moves to stateAirplaneModeDisabling.
	 */
	@Override
	public final void onOutOfCoverage(WifiStateMachine stateMachine) {
		stateMachine.changeState(this, WifiStateMachine.stateAirplaneModeDisabling);
	}
	
	@Override
	public final void onInRange(WifiStateMachine stateMachine) {
		
		// Coming in range is not a transition from this state.
		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onSFRWiFiInRange() for: "+this.toString();
		}		
	}
	
	/**
	 * A plain WiFi connection here goes to stateWiFiConnected.
	 */
	@Override
	public final void onWiFiConnected(WifiStateMachine stateMachine) {
		// No verbose text is built before this change, since the transition is defined.
		stateMachine.changeState(this, WifiStateMachine.stateWiFiConnected);
		
	}

	/**
	 * A connection reported by onSFRWiFiConnected goes to
	 * stateSFRWiFiConnected.
	 */
	@Override
	public final void onSFRWiFiConnected(WifiStateMachine stateMachine) {
		stateMachine.changeState(this, WifiStateMachine.stateSFRWiFiConnected);
	}

	@Override
	public final void onAuthentifying(WifiStateMachine stateMachine) {

		// The authentication callbacks from here on cause no transition; with VERBOOSE_MODE above
		// zero each only assembles its text.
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

		// Neither a new check nor a repeated check result moves this state; only the events listed
		// earlier call changeState.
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
		// Fully qualified class name, used at the end of each message's "for:" part.
		return WiFiInternetCheckedState.class.getCanonicalName();
	}
}
