package com.welvelia.android.sfrwifi.service;

import com.welvelia.android.sfrwifi.service.state.AuthState;
import com.welvelia.android.sfrwifi.service.state.ConnectedState;
import com.welvelia.android.sfrwifi.service.state.HotspotState;
import com.welvelia.android.sfrwifi.service.state.IdleState;
import com.welvelia.android.sfrwifi.service.state.SearchingState;
import com.welvelia.android.sfrwifi.service.state.State;
import com.welvelia.android.sfrwifi.service.state.StateAirplaneMode;
import com.welvelia.android.sfrwifi.service.state.StateAuthentFailed;
import com.welvelia.android.sfrwifi.service.state.StateAuthentified;
import com.welvelia.android.sfrwifi.service.state.StateAuthentifying;
import com.welvelia.android.sfrwifi.service.state.StateAuthenticating;
import com.welvelia.android.sfrwifi.service.state.StateConnected;
import com.welvelia.android.sfrwifi.service.state.StateDisconnected;
import com.welvelia.android.sfrwifi.service.state.StateDisconnected2;
import com.welvelia.android.sfrwifi.service.state.StateIdle;
import com.welvelia.android.sfrwifi.service.state.StateInRange;
import com.welvelia.android.sfrwifi.service.state.StateInRange2;
import com.welvelia.android.sfrwifi.service.state.StateOutOfRange;
import com.welvelia.android.sfrwifi.service.state.StateRetry;

/**
 * Contrôleur d'états : instances d'états uniques et partagées, et changements d'état.
 */
public interface WifiStateMachine {
	
		/*
		 * etats
		 */
		public static final StateIdle stateIdle = new StateIdle();		
		
		/**
		 * Constant names do not match their types: each field's name, not its class, is what
		 * transitions refer to.
		 */
		public static final StateDisconnected stateDisconnected = new StateDisconnected();
		
		/**
		 * stateAwaitingAuthent holds an IdleState, distinct from stateIdle, which holds a
		 * StateIdle.
		 */
		public static final IdleState stateAwaitingAuthent = new IdleState();
		public static final SearchingState stateDisabled = new SearchingState();		
		
		public static final StateAuthentFailed stateAlreadyAuthenticated = new StateAuthentFailed();
		/**
		 * stateAuthenticated is the target of onInRange; stateAlreadyAuthenticated is the target
		 * of onOutOfCoverage.
		 */
		public static final StateOutOfRange stateAuthenticated = new StateOutOfRange();
		public static final StateAuthentifying stateInternetChecking = new StateAuthentifying();
		/**
		 * stateAuthentFailed is reached from onWiFiConnected2, and stateInternetChecking from
		 * onSFRWiFiConnected2.
		 */
		public static final StateAuthentified stateAuthentFailed = new StateAuthentified();	
		/**
		 * stateOutOfCoverage is the target of onAuthentifying in StateAuthenticating.
		 */
		public static final StateDisconnected2 stateOutOfCoverage = new StateDisconnected2();	
        public static final StateRetry stateInternetAvailable = new StateRetry();
        public static final StateAuthenticating stateAuthenticating = new StateAuthenticating();

        public static final StateAirplaneMode stateAirplaneMode = new StateAirplaneMode();

        public static final StateConnected stateInternetChecked = new StateConnected();	
		
		public static final StateInRange2 stateConnected = new StateInRange2();
		public static final ConnectedState stateStarted = new ConnectedState();
		public static final HotspotState stateFailedOtherHotspot = new HotspotState();
		/**
		 * These are static singletons, so any per-state data, such as Status.message, is shared by
		 * every user of the machine.
		 */
		public static final AuthState stateStopped = new AuthState();
		
		public static final StateInRange stateInRange = new StateInRange();		
		
		/**
		 * Change d'état
		 */
		public void changeState(final State frm, final State to);
		
		/**
		 * States in the shown files only call changeState.
		 */
		public void forceState(final State frm, final State to);		
}
