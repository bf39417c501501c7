package com.welvelia.android.sfrwifi.service.state;

import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.util2.Constants;

/**
 * <p><i>Compléments : une instance AirplaneModeEnabledState est unique et partagée au niveau du contrôleur d'états.</i></p>
 */
public class AirplaneModeEnabledState implements State {
	
	/**
	 * Shared with every user of stateAirplaneModeEnabled through the singleton.
	 */
	private State.Status state = new State.Status();		
	
	/**
	 * The shared status starts with an empty message.
	 */
	public AirplaneModeEnabledState() {
		state.message ="";
	}
	
	/**
	 * Gives the status object itself, not a copy, so a change through it affects every holder of
	 * this state.
	 */
	@Override
	public final Status getStatus() {
		return state;
	}		
	
    /**
     * Airplane mode enabled is a no-op here; other states move to this state on that event.
     */
    @Override
    public final void onAirplaneModeEnabled(final WifiStateMachine fsm) {            	
    }
    
    /**
     * Failed authentication is ignored. The trace string is only built when DEBUG_LEVEL is above
     * 0, and it is never emitted.
     */
    @Override
    public final void onAuthentFailed(final WifiStateMachine fsm, final String msg) {        
        if (Constants.DEBUG_LEVEL > 0) {
            String trace = "[STATE]Transition not defined, onSFRWiFiAuthentFailed() for: " + toString();
        }
    }

	@Override
	public final void onAirplaneModeDisabled(final WifiStateMachine fsm) {
    	// Airplane mode disabled is the only event that leaves stateAirplaneModeEnabled.
    	fsm.changeState(this, WifiStateMachine.stateWiFiDisabled);   		
	}

    /**
     * Being told to try another hotspot is ignored while airplane mode is on.
     */
    @Override
    public final void onFailedTryAnotherHotspot(final WifiStateMachine fsm, final String msg) {
        if (Constants.DEBUG_LEVEL > 0) {
            String trace = "[STATE]Transition not defined, onSFRWiFiFailedTryWithAnotherHotspot() for: " + toString();
        }
    }

	/**
	 * Unlike the other states, Wi-Fi disabled does not move out of stateAirplaneModeEnabled.
	 */
	@Override
	public final void onWiFiDisabled(final WifiStateMachine fsm) {
    	
	}

    @Override
    public final void onOutOfCoverage(final WifiStateMachine fsm) {
        // Coverage changes are ignored while airplane mode is on.
        if (Constants.DEBUG_LEVEL > 0) {
            String trace = "[STATE]Transition not defined, onSFRWiFiOutCoverage() for: " + toString();
        }
    }
    
    @Override
	public final void onInRange(final WifiStateMachine fsm) {
        // Range changes are ignored while airplane mode is on.
        if (Constants.DEBUG_LEVEL > 0) {
            String trace = "[STATE]Transition not defined, onSFRWiFiInRange() for: " + toString();
        }
	}	
   
    @Override
    public final void onWiFiConnected(final WifiStateMachine fsm) {
    	// Connection events are ignored while airplane mode is on.
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onWiFiConnected() for: " + toString();
    	}
    }

    /**
     * Connecting to the operator's Wi-Fi is ignored as well.
     */
    @Override
    public final void onSFRWiFiConnected(final WifiStateMachine fsm) {
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onSFRWiFiConnected() for: " + toString();
    	}
    }

    @Override
    public final void onAuthentifying(final WifiStateMachine fsm) {
    	// Authentication events are ignored while airplane mode is on.
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onSFRWiFiAuthentifying() for: " + toString();
    	}
    }

    /**
     * Authentication results change nothing while airplane mode is on.
     */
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

    @Override
    public final void onWiFiInternetChecking(final WifiStateMachine fsm) {
    	// Internet checks are ignored while airplane mode is on.
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onWiFiInternetChecking() for: " + toString();
    	}
    }

    /**
     * The end of an Internet check is ignored too.
     */
    @Override
    public final void onWiFiInternetChecked(final WifiStateMachine fsm) {
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onWiFiInternetChecked() for: " + toString();
    	}
    }
    
    @Override
    public String toString() {
        // The canonical class name is what appears in the trace strings.
        return AirplaneModeEnabledState.class.getCanonicalName();
    }  
}
