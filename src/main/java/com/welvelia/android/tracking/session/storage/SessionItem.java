/*
 * Declares string read access to an item's timestamp, key and value.
 */
package com.welvelia.android.tracking.session.storage;

public interface SessionItem {

	public String getTimestamp();

	public String getKey();

	public String getValue();

}
