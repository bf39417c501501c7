/*
 * Empty marker interface: implementing it adds a type tag and no methods.
 */
package com.welvelia.android.task;

public interface TaskMarker {}
