/*
 * Callback contract with three notifications: the stop, a new State, and a new integer status.
 */
package com.welvelia.android.sfrwifi.service;

import com.welvelia.android.sfrwifi.service.state.State;

public interface ServiceListener {

	void onStopped();

	void onStateChanged(final State state);

    void onStatusChanged(final int status);
}
