/*
 * Reacts to events while airplane mode is being turned off. Turning airplane mode back on returns
 * to stateAirplaneModeEnabled, while airplane mode off or Wi-Fi off lead to stateWiFiDisabled.
 * Coverage and range changes go to the matching SFR coverage states. Connection, authentication
 * and internet-check events leave the state as it is; when Constants.DEBUG_LEVEL is above 0, they
 * only build a trace string naming the event and this class. Each transition passes this as the
 * from-state to fsm.changeState.
 */
package com.welvelia.android.sfrwifi.service.state;

import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.util2.Constants;

/**
 * <p><i>Compléments : une instance AirplaneModeDisablingState est unique et partagée au niveau du contrôleur d'états.</i></p>
 */
public class AirplaneModeDisablingState implements State {
	
	/**
	 * Returned as is by getStatus; because the instance is the shared WifiStateMachine constant,
	 * every caller sees one Status.
	 */
	private State.Status state = new State.Status();		
	
	/**
	 * The message starts empty and no handler in this class writes it again.
	 */
	public AirplaneModeDisablingState() {
		state.message ="";
	}
	
	@Override
	public final Status getStatus() {
		return state;
	}		
	
    @Override
    public final void onAirplaneModeEnabled(final WifiStateMachine fsm) {     
    	// Airplane mode enabled always returns to stateAirplaneModeEnabled.
    	fsm.changeState(this, WifiStateMachine.stateAirplaneModeEnabled);
    }   
    
    /**
     * No transition on authentication failure, and msg is dropped rather than stored as
     * SFRWiFiAuthentFailedState does.
     */
    @Override
    public final void onAuthentFailed(final WifiStateMachine fsm, final String msg) {        
        if (Constants.DEBUG_LEVEL > 0) {
            String trace = "[STATE]Transition not defined, onSFRWiFiAuthentFailed() for: " + toString();
        }
    }

	@Override
	public final void onAirplaneModeDisabled(final WifiStateMachine fsm) {
    	// Leaving airplane mode and Wi-Fi being disabled both lead to stateWiFiDisabled.
    	fsm.changeState(this, WifiStateMachine.stateWiFiDisabled);   		
	}

    /**
     * The msg argument is dropped here as well.
     */
    @Override
    public final void onFailedTryAnotherHotspot(final WifiStateMachine fsm, final String msg) {
        if (Constants.DEBUG_LEVEL > 0) {
            String trace = "[STATE]Transition not defined, onSFRWiFiFailedTryWithAnotherHotspot() for: " + toString();
        }
    }

	@Override
	public final void onWiFiDisabled(final WifiStateMachine fsm) {
    	fsm.changeState(this, WifiStateMachine.stateWiFiDisabled);
	}

    @Override
    public final void onOutOfCoverage(final WifiStateMachine fsm) {
        // The transition goes to whatever
        // stateSFRWiFiOutCoverage holds.
        fsm.changeState(this, WifiStateMachine.stateSFRWiFiOutCoverage);
    }

    @Override
	public final void onInRange(final WifiStateMachine fsm) {
    	// In range leads to the state held in stateSFRWiFiInRange.
    	fsm.changeState(this, WifiStateMachine.stateSFRWiFiInRange);   
	}	
    
    @Override
    public final void onWiFiConnected(final WifiStateMachine fsm) {
    	// Connection events are ignored while airplane mode is being disabled.
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onWiFiConnected() for: " + toString();
    	}
    }

    /**
     * Like onWiFiConnected, an SFR-specific connection leaves the machine in this state.
     */
    @Override
    public final void onSFRWiFiConnected(final WifiStateMachine fsm) {
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onSFRWiFiConnected() for: " + toString();
    	}
    }

    /**
     * Authentication progress, success and already-authenticated events all leave the state
     * unchanged.
     */
    @Override
    public final void onAuthentifying(final WifiStateMachine fsm) {
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onSFRWiFiAuthentifying() for: " + toString();
    	}
    }

    @Override
    public final void onAuthentified(final WifiStateMachine fsm) {
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onSFRWiFiAuthentified() for: " + toString();
    	}
    }


    @Override
    public final void onAlreadyAuthentified(final WifiStateMachine fsm) {
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onSFRWiFiAlreadyAuthentified() for: " + toString();
    	}
    }

    /**
     * Internet check events, started or finished, do not move the machine either.
     */
    @Override
    public final void onWiFiInternetChecking(final WifiStateMachine fsm) {
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onWiFiInternetChecking() for: " + toString();
    	}
    }

    @Override
    public final void onWiFiInternetChecked(final WifiStateMachine fsm) {
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onWiFiInternetChecked() for: " + toString();
    	}
    }
    
    @Override
    public String toString() {
        // The trace strings append this fully qualified class name, so each trace names the exact
        // state.
        return AirplaneModeDisablingState.class.getCanonicalName();
    }  
}
