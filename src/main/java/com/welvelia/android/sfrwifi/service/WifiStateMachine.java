package com.welvelia.android.sfrwifi.service;

import com.welvelia.android.sfrwifi.service.state.WiFiInternetNotCheckedState;
import com.welvelia.android.sfrwifi.service.state.WiFiInternetCheckingState;
import com.welvelia.android.sfrwifi.service.state.WiFiInternetCheckedState;
import com.welvelia.android.sfrwifi.service.state.WiFiDisabledState;
import com.welvelia.android.sfrwifi.service.state.WiFiEnablingState;
import com.welvelia.android.sfrwifi.service.state.State;
import com.welvelia.android.sfrwifi.service.state.NotStartedState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiOutCoverageState;
import com.welvelia.android.sfrwifi.service.state.WiFiConnectedState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiConnectedState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiAuthentFailedState;
import com.welvelia.android.sfrwifi.service.state.StartState;
import com.welvelia.android.sfrwifi.service.state.AirplaneModeDisablingState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiAuthentifyingState;
import com.welvelia.android.sfrwifi.service.state.AirplaneModeEnabledState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiAlreadyAuthentifiedState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiFailedTryWithAnotherHotspotState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiInRangeState;
import com.welvelia.android.sfrwifi.service.state.SFRWiFiAuthentifiedState;

/**
 * Contrôleur d'états : instances d'états uniques et partagées, et changements d'état.
 */
public interface WifiStateMachine {
	
		/*
		 * etats
		 */
		public static final AirplaneModeEnabledState stateIdle = new AirplaneModeEnabledState();		
		
		/**
		 * Constant names do not match their types: each field's name, not its class, is what
		 * transitions refer to.
		 */
		public static final AirplaneModeDisablingState stateDisconnected = new AirplaneModeDisablingState();
		
		/**
		 * stateAwaitingAuthent holds a WiFiDisabledState, distinct from stateIdle, which holds a
		 * AirplaneModeEnabledState.
		 */
		public static final WiFiDisabledState stateAwaitingAuthent = new WiFiDisabledState();
		public static final WiFiEnablingState stateDisabled = new WiFiEnablingState();		
		
		public static final SFRWiFiOutCoverageState stateAlreadyAuthenticated = new SFRWiFiOutCoverageState();
		/**
		 * stateAuthenticated is the target of onInRange; stateAlreadyAuthenticated is the target
		 * of onOutOfCoverage.
		 */
		public static final SFRWiFiInRangeState stateAuthenticated = new SFRWiFiInRangeState();
		public static final SFRWiFiConnectedState stateInternetChecking = new SFRWiFiConnectedState();
		/**
		 * stateAuthentFailed is reached from onWiFiConnected2, and stateInternetChecking from
		 * onSFRWiFiConnected2.
		 */
		public static final WiFiConnectedState stateAuthentFailed = new WiFiConnectedState();	
		/**
		 * stateOutOfCoverage is the target of onAuthentifying in SFRWiFiAuthentFailedState.
		 */
		public static final SFRWiFiAuthentifyingState stateOutOfCoverage = new SFRWiFiAuthentifyingState();	
        public static final SFRWiFiAuthentifiedState stateInternetAvailable = new SFRWiFiAuthentifiedState();
        public static final SFRWiFiAuthentFailedState stateAuthenticating = new SFRWiFiAuthentFailedState();

        public static final NotStartedState stateAirplaneMode = new NotStartedState();

        public static final StartState stateInternetChecked = new StartState();	
		
		public static final SFRWiFiFailedTryWithAnotherHotspotState stateConnected = new SFRWiFiFailedTryWithAnotherHotspotState();
		public static final WiFiInternetCheckingState stateStarted = new WiFiInternetCheckingState();
		public static final WiFiInternetCheckedState stateFailedOtherHotspot = new WiFiInternetCheckedState();
		/**
		 * These are static singletons, so any per-state data, such as Status.message, is shared by
		 * every user of the machine.
		 */
		public static final WiFiInternetNotCheckedState stateStopped = new WiFiInternetNotCheckedState();
		
		public static final SFRWiFiAlreadyAuthentifiedState stateInRange = new SFRWiFiAlreadyAuthentifiedState();		
		
		/**
		 * Change d'état
		 */
		public void changeState(final State frm, final State to);
		
		/**
		 * States in the shown files only call changeState.
		 */
		public void forceState(final State frm, final State to);		
}
