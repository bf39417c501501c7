/*
 * Reacts to machine events while the internet is marked as not checked, as a State implementation
 * that WifiStateMachine calls with itself as argument. Airplane mode enabled, WiFi disabled and
 * loss of coverage lead to stateAirplaneModeEnabled, stateWiFiDisabled and
 * stateAirplaneModeDisabling, each through changeState with this instance as the source. The
 * connection, in-range, failure and internet-check callbacks, including a fresh
 * onWiFiInternetChecking, cause no transition. With Constants.VERBOOSE_MODE above zero, each of
 * them only assembles a "Transition not defined" text.
 */
package com.welvelia.android.sfrwifi.service.state;

import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.util2.Constants;

/**
 * Internet not checked state of the WiFi state machine.
 */
public class WiFiInternetNotCheckedState implements State {

	/**
	 * Created once per instance and never reassigned; getStatus returns this same object every
	 * time.
	 */
	private Status info = new Status(); // last info

	public WiFiInternetNotCheckedState(){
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
		
		// Leaving airplane mode is not a transition from this state.
		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onAirplaneModeDisabled() for: "+this.toString();
		}		
	}

	@Override
	public final void onFailedTryAnotherHotspot(WifiStateMachine stateMachine, String reason) {
		
		// The reason argument is not read, so null or any other value leads to the same result: no
		// transition.
		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onSFRWiFiFailedTryWithAnotherHotspot() for: "+this.toString();
		}		
	}
	

	/**
	 * WiFi disabled moves to stateWiFiDisabled.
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
		
		// Coming in range does not move this state.
		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onSFRWiFiInRange() for: "+this.toString();
		}		
	}
	
	@Override
	public final void onWiFiConnected(WifiStateMachine stateMachine) {
		
		// Neither connection callback calls changeState here, so a new connection does not leave
		// this state.
		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onWiFiConnected() for: "+this.toString();
		}		
		
	}

	@Override
	public final void onSFRWiFiConnected(WifiStateMachine stateMachine) {
		
		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onSFRWiFiConnected() for: "+this.toString();
		}		
		
	}

	/**
	 * Authentication progress events are also ignored here, so this state leaves only through
	 * airplane mode enabled, WiFi disabled or loss of coverage.
	 */
	@Override
	public final void onAuthentifying(WifiStateMachine stateMachine) {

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

		// Neither a new check nor a check result moves this state, so no internet-check event
		// reaches stateWiFiInternetChecking or stateWiFiInternetChecked from here.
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
		// Fully qualified class name, which ends every message's "for:" part in this class.
		return WiFiInternetNotCheckedState.class.getCanonicalName();
	}
}
