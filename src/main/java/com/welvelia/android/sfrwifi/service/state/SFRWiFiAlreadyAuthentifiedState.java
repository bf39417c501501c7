/*
 * Handles events once authentication is found to be already in place. Five of its fourteen
 * handlers move the machine: airplane mode on, Wi-Fi off, coverage loss, a generic Wi-Fi
 * connection and an SFR Wi-Fi connection. Each does so by passing this and the matching
 * WifiStateMachine constant to changeState. The other nine leave the state as it is and only build
 * trace strings when Constants.DEBUG_LEVEL is above 0. Its transitions are the same, event for
 * event, as those of SFRWiFiAuthentifiedState.
 */
package com.welvelia.android.sfrwifi.service.state;

import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.util2.Constants;

/**
 * <p><i>Compléments : une instance SFRWiFiAlreadyAuthentifiedState est unique et partagée au niveau du contrôleur d'états.</i></p>
 */
public class SFRWiFiAlreadyAuthentifiedState implements State {
	
	/**
	 * Shared through the singleton stateSFRWiFiAlreadyAuthentified.
	 */
	private Status state = new Status();	
	
	/**
	 * The message is set empty once, and no handler here writes it again.
	 */
	public SFRWiFiAlreadyAuthentifiedState() {
		state.message = "";
	}

    /**
     * Returns the shared object, not a copy.
     */
    @Override
    public final Status getStatus() {
        return state;
    }

    @Override
    public final void onAirplaneModeEnabled(final WifiStateMachine fsm) {
        // Airplane mode enabled resets to stateAirplaneModeEnabled, as in most states.
        fsm.changeState(this, WifiStateMachine.stateAirplaneModeEnabled);
    }
    
    /**
     * A failure reported while already authentified causes no transition, and msg is dropped.
     */
    @Override
    public final void onAuthentFailed(final WifiStateMachine fsm, final String msg) {        
        if (Constants.DEBUG_LEVEL > 0) {
            String trace = "[STATE]Transition not defined, onSFRWiFiAuthentFailed() for: " + toString();
        }
    }    
	
	@Override
	public final void onAirplaneModeDisabled(final WifiStateMachine fsm) {
    	// Airplane mode events are ignored while already authentified.
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onAirplaneModeDisabled() for: " + toString();
    	}
	}

    /**
     * A request to try another hotspot is not acted on here; msg is dropped.
     */
    @Override
    public final void onFailedTryAnotherHotspot(final WifiStateMachine fsm, final String msg) {
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onSFRWiFiFailedTryWithAnotherHotspot() for: " + toString();
    	}
    }	
    
	@Override
	public final void onWiFiDisabled(final WifiStateMachine fsm) {
        // Wi-Fi disabled sends the machine back to stateWiFiDisabled.
        fsm.changeState(this, WifiStateMachine.stateWiFiDisabled);
	}
	
	@Override
    public final void onOutOfCoverage(final WifiStateMachine fsm) {
        // Losing coverage goes to the state held in stateSFRWiFiOutCoverage.
        fsm.changeState(this, WifiStateMachine.stateSFRWiFiOutCoverage);
    }

    /**
     * Coverage loss is handled but in-range is not: both blocks below only build trace strings and
     * the state stays the same, so a repeated in-range report changes nothing.
     */
    @Override
	public final void onInRange(final WifiStateMachine fsm) {
        if (Constants.DEBUG_LEVEL > 0) {
            String trace = "[STATE]Transition not defined, onSFRWiFiInRange() for: " + toString();
        }
        if (Constants.DEBUG_LEVEL > 0) {
            String trace = "[STATE]Test for 1.0.1, onSFRWiFiInRange() for: " + toString();
        }
	}	
    
    @Override
    public final void onWiFiConnected(final WifiStateMachine fsm) {
    	// A generic Wi-Fi connection goes to the state held in stateWiFiConnected.
    	fsm.changeState(this, WifiStateMachine.stateWiFiConnected);
    }

    /**
     * The two connection events lead to different constants, so the event the caller fires decides
     * the next state.
     */
    @Override
    public final void onSFRWiFiConnected(final WifiStateMachine fsm) {
        // An SFR Wi-Fi connection goes to the state held in stateSFRWiFiConnected.
        fsm.changeState(this, WifiStateMachine.stateSFRWiFiConnected);
    }

    /**
     * Authentication progress and results, including a second already-authentified report, leave
     * the state unchanged.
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
     * Internet check events are not acted on in this state.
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
        return SFRWiFiAlreadyAuthentifiedState.class.getCanonicalName();
    }	
}
