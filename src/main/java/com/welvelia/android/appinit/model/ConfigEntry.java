/*
 * Holds one configuration choice (its value, label, hint and visibility) with an enabled flag that
 * can change, while initialEnabled keeps the constructor's value.
 */
package com.welvelia.android.appinit.model;

public final class ConfigEntry {

	public final String value;
	public boolean enabled;
	public final boolean initialEnabled;
	public final String label;
	public final String hint;
	public final boolean visible;

	public ConfigEntry(final String value, final boolean enabled, final String label, final String hint, final boolean visible) {
		this.value = value;
		this.enabled = enabled;
		// Copied from the same argument, so a caller can tell whether enabled has changed since
		// construction.
		this.initialEnabled = enabled;
		this.label = label;
		this.hint = hint;
		this.visible = visible;
	}

	@Override
	public final String toString() {
		// Only value is returned, so string conversion shows the value and not the label.
		return value;
	}

}
