/*
 * Follows a failed authentication and keeps the latest failure message in its Status. An
 * onAuthentFailed received while in this state writes msg into the shared Status and leaves the
 * state unchanged. Airplane mode on, Wi-Fi off, coverage loss, in-range and a new authentication
 * attempt each move the machine through changeState. The other handlers only build trace strings
 * when Constants.DEBUG_LEVEL is above 0. The stored message survives leaving and coming back,
 * since the instance is the shared constant.
 */
package com.welvelia.android.sfrwifi.service.state;

import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.util2.Constants;

/**
 * <p><i>Compléments : une instance SFRWiFiAuthentFailedState est unique et partagée au niveau du contrôleur d'états.</i></p>
 */
public class SFRWiFiAuthentFailedState implements State {
	
	/**
	 * Holds the failure message that getStatus exposes.
	 */
	private Status state = new State.Status();		
	
	/**
	 * Empty only until the first onAuthentFailed; nothing here resets it afterwards.
	 */
	public SFRWiFiAuthentFailedState() {
		state.message = "";
	}
	
	@Override
	public final Status getStatus() {
		return state;
	}		
	
    @Override
    public final void onAirplaneModeEnabled(final WifiStateMachine fsm) {          
    	// Airplane mode enabled resets to stateAirplaneModeEnabled.
    	fsm.changeState(this, WifiStateMachine.stateAirplaneModeEnabled);                
    }   
    
    /*
     * Conserve le message d'échec dans le statut de l'état.
     */
    @Override
    public final void onAuthentFailed(final WifiStateMachine fsm, final String msg) {        
        // The trace is built before storing, and the state stays put whether or not DEBUG_LEVEL is
        // above 0.
        if (Constants.DEBUG_LEVEL > 0) {
            String trace = "[STATE]Transition not defined, onSFRWiFiAuthentFailed() for: " + toString();
        }
        // Replaces any earlier message: failures "a" then "b" leave "b", and a null msg is stored
        // as null.
        state.message=msg;
    }

	/**
	 * Turning airplane mode off is not acted on here.
	 */
	@Override
	public final void onAirplaneModeDisabled(final WifiStateMachine fsm) {
		if (Constants.DEBUG_LEVEL > 0) {
		    String trace = "[STATE]Transition not defined, onAirplaneModeDisabled() for: " + toString();
		}
	}

    /**
     * Only onAuthentFailed writes the message; this msg is dropped.
     */
    @Override
    public final void onFailedTryAnotherHotspot(final WifiStateMachine fsm, final String msg) {
        if (Constants.DEBUG_LEVEL > 0) {
            String trace = "[STATE]Transition not defined, onSFRWiFiFailedTryWithAnotherHotspot() for: " + toString();
        }
    }

	@Override
	public final void onWiFiDisabled(final WifiStateMachine fsm) {
        // Wi-Fi disabled moves back to stateWiFiDisabled.
        fsm.changeState(this, WifiStateMachine.stateWiFiDisabled);
	}

    @Override
    public final void onOutOfCoverage(final WifiStateMachine fsm) {
        // Losing coverage goes to the state held in stateSFRWiFiOutCoverage.
        fsm.changeState(this, WifiStateMachine.stateSFRWiFiOutCoverage);
    }

    /**
     * Unlike in the two authentified states, an in-range report moves the machine here.
     */
    @Override
	public final void onInRange(final WifiStateMachine fsm) {
        // In range goes to the state held in stateSFRWiFiInRange.
        fsm.changeState(this, WifiStateMachine.stateSFRWiFiInRange);
	}	
    
    @Override
    public final void onWiFiConnected(final WifiStateMachine fsm) {
    	// Connection events are ignored after an authentication failure.
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onWiFiConnected() for: " + toString();
    	}
    }

    /**
     * An SFR-specific connection is ignored the same way as a generic one.
     */
    @Override
    public final void onSFRWiFiConnected(final WifiStateMachine fsm) {
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onSFRWiFiConnected() for: " + toString();
    	}
    }

    @Override
    public final void onAuthentifying(final WifiStateMachine fsm) {
        // onAuthentifying moves to the state held in stateSFRWiFiAuthentifying.
        fsm.changeState(this, WifiStateMachine.stateSFRWiFiAuthentifying);          
    }

    /**
     * Success and already-authentified reports are ignored; reaching authentication goes through
     * onAuthentifying first.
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

    /**
     * Internet check events leave the state unchanged.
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
    
    /**
     * The trace strings append this fully qualified class name.
     */
    @Override
    public String toString() {
        return SFRWiFiAuthentFailedState.class.getCanonicalName();
    }  
}
