/*
 * Reacts to machine events while WiFi is disabled, as one State implementation that
 * WifiStateMachine calls, passing itself in. Only two events lead anywhere: airplane mode enabled
 * goes to stateAirplaneModeEnabled, and loss of coverage goes to stateAirplaneModeDisabling. Both
 * use stateMachine.changeState with this instance as the source. Every other event leaves the
 * state as it is. Most of them build a "Transition not defined" text when Constants.VERBOOSE_MODE
 * is above zero, while onAirplaneModeDisabled and onWiFiDisabled do nothing at all.
 */
package com.welvelia.android.sfrwifi.service.state;

import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.util2.Constants;

/**
 * WiFi disabled state of the WiFi state machine.
 */
public class WiFiDisabledState implements State {
	
	/**
	 * One Status per instance, made at construction and never reassigned, so every getStatus call
	 * returns this same object.
	 */
	private Status info = new Status(); // last info

	/**
	 * Sets the message of the new Status, so it is set before getStatus can hand the object out.
	 */
	public WiFiDisabledState(){
		info.message = "";
	}

	/**
	 * Returns the field's reference, so a change a caller makes to its message is seen by later
	 * callers.
	 */
	@Override
	public final Status getStatus() { return info; }
	
	/**
	 * Airplane mode enabled always sends the machine to stateAirplaneModeEnabled, as from every state,
	 * through changeState.
	 */
	@Override
	public final void onAirplaneModeEnabled(WifiStateMachine stateMachine) {
		stateMachine.changeState(this, WifiStateMachine.stateAirplaneModeEnabled);
	}

	@Override
	public final void onAuthentFailed(WifiStateMachine stateMachine, String reason) {
		// With VERBOOSE_MODE at zero or below no string is built; either way the machine stays in
		// this state.
		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onSFRWiFiAuthentFailed() for: "+this.toString();
		}	
	}

	/**
	 * Airplane mode disabled is accepted and ignored, with no message and no change of state.
	 */
	@Override
	public final void onAirplaneModeDisabled(WifiStateMachine stateMachine) {
		
	}
	
	@Override
	public final void onFailedTryAnotherHotspot(WifiStateMachine stateMachine, String reason) {
		
		// The reason argument is never read, so any value, null included, gives the same result:
		// no transition.
		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onSFRWiFiFailedTryWithAnotherHotspot() for: "+this.toString();
		}		
	}

	/**
	 * WiFi disabled is ignored here with no message, unlike the other undefined events.
	 */
	@Override
	public final void onWiFiDisabled(WifiStateMachine stateMachine) {
		//FIXME: que se passe t’il ?
		
	}

	
	
	/**
	 * Losing coverage is one of the few events this state acts on, moving straight to stateAirplaneModeDisabling.
	 */
	@Override
	public final void onOutOfCoverage(WifiStateMachine stateMachine) {
		stateMachine.changeState(this, WifiStateMachine.stateAirplaneModeDisabling);
	}
	
	/**
	 * Coming in range does not move this state; the machine stays where it is.
	 */
	@Override
	public final void onInRange(WifiStateMachine stateMachine) {

		if (Constants.VERBOOSE_MODE > 0) {
			String msg = "[STATE]Transition not defined, onSFRWiFiInRange() for: "+this.toString();
		}		
	}
	
	@Override
	public final void onWiFiConnected(WifiStateMachine stateMachine) {
		
		// Neither connection callback calls changeState here; only onAirplaneModeEnabled and
		// onOutOfCoverage do in this class.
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

	@Override
	public final void onAuthentifying(WifiStateMachine stateMachine) {

		// The authentication and internet-check callbacks from here to the end follow one pattern:
		// a text built in verbose mode only, and no transition.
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
		// The class literal's canonical name is the fully qualified class name, and it ends every
		// "for:" text in this class.
		return WiFiDisabledState.class.getCanonicalName();
	}
}
