/*
 * Holds one instance of each state as interface constants and declares the two calls that move the
 * machine between them. Interface fields are implicitly public, static and final, so every
 * implementer and every state class reaches the same objects. Each state class here hands its
 * transitions to changeState as (this, target), with one of these constants as the target. Since
 * each state keeps its own Status, anything written to it stays on that constant and is seen again
 * whenever the machine returns to it, such as the failure message SFRWiFiAuthentFailedState
 * stores.
 */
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
		public static final AirplaneModeEnabledState stateAirplaneModeEnabled = new AirplaneModeEnabledState();		
		
		/**
		 * Its handlers send airplane-mode-enabled back to stateAirplaneModeEnabled, and send Wi-Fi
		 * off, airplane-mode off, coverage and range events onward.
		 */
		public static final AirplaneModeDisablingState stateAirplaneModeDisabling = new AirplaneModeDisablingState();
		
		/**
		 * Target of onWiFiDisabled in four of the six state classes here, and of
		 * onAirplaneModeDisabled in both airplane-mode states.
		 */
		public static final WiFiDisabledState stateWiFiDisabled = new WiFiDisabledState();
		public static final WiFiEnablingState stateWiFiEnabling = new WiFiEnablingState();		
		
		public static final SFRWiFiOutCoverageState stateSFRWiFiOutCoverage = new SFRWiFiOutCoverageState();
		/**
		 * stateSFRWiFiInRange is the target of onInRange; stateSFRWiFiOutCoverage is the target
		 * of onOutOfCoverage.
		 */
		public static final SFRWiFiInRangeState stateSFRWiFiInRange = new SFRWiFiInRangeState();
		/**
		 * Reached through onSFRWiFiConnected from both authentified states.
		 */
		public static final SFRWiFiConnectedState stateSFRWiFiConnected = new SFRWiFiConnectedState();
		/**
		 * stateWiFiConnected is reached from onWiFiConnected, and stateSFRWiFiConnected from
		 * onSFRWiFiConnected.
		 */
		public static final WiFiConnectedState stateWiFiConnected = new WiFiConnectedState();	
		/**
		 * stateSFRWiFiAuthentifying is the target of onAuthentifying in SFRWiFiAuthentFailedState.
		 */
		public static final SFRWiFiAuthentifyingState stateSFRWiFiAuthentifying = new SFRWiFiAuthentifyingState();	
        /**
         * Shares its whole transition table with stateSFRWiFiAlreadyAuthentified below.
         */
        public static final SFRWiFiAuthentifiedState stateSFRWiFiAuthentified = new SFRWiFiAuthentifiedState();
        /**
         * Its Status message is overwritten by every onAuthentFailed received while in this state,
         * and it is not cleared on leaving.
         */
        public static final SFRWiFiAuthentFailedState stateSFRWiFiAuthentFailed = new SFRWiFiAuthentFailedState();

        /**
         * None of its handlers calls changeState, so events alone never move the machine out of
         * it.
         */
        public static final NotStartedState stateNotStarted = new NotStartedState();

        public static final StartState stateStart = new StartState();	
		
		public static final SFRWiFiFailedTryWithAnotherHotspotState stateSFRWiFiFailedTryWithAnotherHotspot = new SFRWiFiFailedTryWithAnotherHotspotState();
		public static final WiFiInternetCheckingState stateWiFiInternetChecking = new WiFiInternetCheckingState();
		public static final WiFiInternetCheckedState stateWiFiInternetChecked = new WiFiInternetCheckedState();
		public static final WiFiInternetNotCheckedState stateWiFiInternetNotChecked = new WiFiInternetNotCheckedState();
		
		public static final SFRWiFiAlreadyAuthentifiedState stateSFRWiFiAlreadyAuthentified = new SFRWiFiAlreadyAuthentifiedState();		
		
		/**
		 * Change d'état
		 */
		public void changeState(final State frm, final State to);
		
		/**
		 * Takes the same (from, to) pair as changeState; the state classes here make every
		 * transition through changeState instead.
		 */
		public void forceState(final State frm, final State to);		
}
