/*
 * Stands for the machine before it has started and reacts to nothing. Each of its handlers,
 * checked one by one, neither calls changeState nor touches the Status, so leaving this state goes
 * through a call on the machine rather than through an event handler. When Constants.DEBUG_LEVEL
 * is above 0, a handler builds a trace string naming the event and this class; at 0 or below it
 * does nothing at all.
 */
package com.welvelia.android.sfrwifi.service.state;

import com.welvelia.android.sfrwifi.service.WifiStateMachine;
import com.welvelia.android.util2.Constants;

/**
 * Aucune transition n'est définie depuis cet état.
 */
public class NotStartedState implements State {

    /**
     * No constructor sets message here, so it keeps whatever default Status gives it, unlike the
     * other state classes here, which set it to an empty string.
     */
    private Status state = new Status();

    /**
     * Returns the shared object itself, so a caller's change to it persists.
     */
    @Override
    public final Status getStatus() {
        return state;
    }

    @Override
    public final void onAirplaneModeEnabled(final WifiStateMachine fsm) {
        if (Constants.DEBUG_LEVEL > 0) {
            String trace = "[STATE]Transition not defined, onAirplaneModeEnabled() for: " + toString();
        }
    }  
    
    /**
     * The failure message is ignored.
     */
    @Override
    public final void onAuthentFailed(final WifiStateMachine fsm, final String msg) {        
        if (Constants.DEBUG_LEVEL > 0) {
            String trace = "[STATE]Transition not defined, onSFRWiFiAuthentFailed() for: " + toString();
        }
    }

	/**
	 * Airplane mode changes in either direction do not start the machine.
	 */
	@Override
	public final void onAirplaneModeDisabled(final WifiStateMachine fsm) {    	   		
        if (Constants.DEBUG_LEVEL > 0) {
            String trace = "[STATE]Transition not defined, onAirplaneModeDisabled() for: " + toString();
        }
	}

    @Override
    public final void onFailedTryAnotherHotspot(final WifiStateMachine fsm, final String msg) {
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onSFRWiFiFailedTryWithAnotherHotspot() for: " + toString();
    	}
    }	

	@Override
	public final void onWiFiDisabled(final WifiStateMachine fsm) {
    	// Wi-Fi disabled is ignored.
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onWiFiDisabled() for: " + toString();
    	}
	}

    /**
     * Coverage and range events arriving before start are dropped with no state change.
     */
    @Override
    public final void onOutOfCoverage(final WifiStateMachine fsm) {
        if (Constants.DEBUG_LEVEL > 0) {
            String trace = "[STATE]Transition not defined, onSFRWiFiOutCoverage() for: " + toString();
        }
    }

    @Override
	public final void onInRange(final WifiStateMachine fsm) {
        if (Constants.DEBUG_LEVEL > 0) {
            String trace = "[STATE]Transition not defined, onSFRWiFiInRange() for: " + toString();
        }
	}	
    
    /**
     * Connection events, generic or SFR, are dropped the same way.
     */
    @Override
    public final void onWiFiConnected(final WifiStateMachine fsm) {
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onWiFiConnected() for: " + toString();
    	}
    }

    @Override
    public final void onSFRWiFiConnected(final WifiStateMachine fsm) {
    	if (Constants.DEBUG_LEVEL > 0) {
    	    String trace = "[STATE]Transition not defined, onSFRWiFiConnected() for: " + toString();
    	}
    }

    /**
     * Authentication events of every kind are ignored before start.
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
     * Internet check events are ignored too.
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
     * For a top-level class like this one, getName gives the same string as getCanonicalName,
     * which the other states use.
     */
    @Override
    public String toString() {
        return NotStartedState.class.getName();
    }
}
